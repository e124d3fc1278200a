/*
 * Builds a tree of nodes keyed by component id, where each node wraps one ModelComponent and keeps
 * its children in insertion order. Selection updates, dependency refreshes, leaf collection,
 * removal and lookup all recurse depth-first through the children. Subclasses choose the child
 * node type through createChildNode. add reuses the child already stored under the component's id
 * or creates one, then passes the same component further down as long as that child accepts
 * children.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentTreeNode<T extends CommonTreeNode> implements CommonTreeNode {

	/**
	 * The LinkedHashMap makes every traversal follow the order in which ids were first added, and
	 * a second add with the same id reuses the existing entry instead of adding a duplicate.
	 */
	private Map<String, T> childs = new LinkedHashMap<String, T>(0);
	protected ModelComponent component;

	public ComponentTreeNode(ModelComponent comp) {
		this.component = comp;
	}

	/**
	 * update the component selection status depending on the contained <b>selectionStatus</b> parameter, then
	 * forward both maps to the children
	 * 
	 * @param selectionStatus
	 * @param dependencyStatus
	 */
	@Override
	public void update(Map<String, Boolean> selectionStatus, Map<String, DependencyStatus> dependencyStatus) {
		String id = component.getId();
		if (selectionStatus.containsKey(id)) {
			// Ids absent from selectionStatus leave the component's selection as it was, while
			// children are still visited.
			component.select(selectionStatus.get(id));
		}
		for (CommonTreeNode child : childs.values()) {
			child.update(selectionStatus, dependencyStatus);
		}
	}

	/**
	 * return true if the node doesn't has any child else otherwise
	 * 
	 * @return
	 */
	@Override
	public boolean isLeaf() {
		return childs.isEmpty();
	}

	/**
	 * return true
	 */
	@Override
	public boolean canHaveChildNode() {
		return true;
	}

	/**
	 * return the {@link ModelComponent} attached to the node
	 * 
	 * @return
	 */
	@Override
	public ModelComponent getComponent() {
		return component;
	}

	@Override
	public void add(ModelComponent comp) {
		String name = comp.getId();
		T child;
		if (childs.containsKey(name)) {
			child = childs.get(name);
		} else {
			child = createChildNode(comp);
			childs.put(name, child);
		}
		// The same component is handed to the child, and a child whose canHaveChildNode returns
		// false stops the descent there.
		if (child.canHaveChildNode()) {
			child.add(comp);
		}
	}

	protected abstract String getChildName(ModelComponent comp);

	protected abstract T createChildNode(ModelComponent comp);

	public Collection<T> getChilds() {
		return childs.values();
	}

	@Override
	public List<ModelComponent> getLeaves() {
		List<ModelComponent> leaves = new ArrayList<>();
		if (isLeaf()) {
			// A leaf node with no component contributes nothing, so a childless root built with a
			// null component yields an empty list.
			if (component != null) {
				leaves.add(component);
			}
		} else {
			for (T child : childs.values()) {
				leaves.addAll(child.getLeaves());
			}
		}
		return leaves;
	}

	@Override
	public boolean remove(ModelComponent componentToRemove) {
		boolean found = false;
		// A direct child with the component's id is removed first; otherwise subtrees are searched
		// and the search stops at the first one that reports a removal, so one call removes at
		// most one node.
		if (childs.remove(componentToRemove.getId()) == null) {
			for (T child : childs.values()) {
				if (child.remove(componentToRemove)) {
					found = true;
					break;
				}
			}
		} else {
			found = true;
		}
		return found;
	}

	protected void updateChildsDependencies(ThirdPartyModel model) {
		for (T child : childs.values()) {
			child.updateDependencies(model);
		}
	}

	@Override
	public void updateDependencies(ThirdPartyModel model) {
		updateChildsDependencies(model);
	};

	@Override
	public CommonTreeNode findNode(ModelComponent root) {
		// Uses reference identity, not equals, so a different object with the same id is not found
		// here.
		if (component == root) {
			return this;
		}
		for (T child : childs.values()) {
			CommonTreeNode rootNode = child.findNode(root);
			// an EmptyNode result means the child subtree does not contain the component
			if (rootNode != null && !(rootNode instanceof EmptyNode)) {
				return rootNode;
			}
		}
		// Returns an EmptyNode instead of null when nothing matches, so callers test the type of
		// the result.
		return new EmptyNode();
	};

}
