package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of one pack. A root node without component holds one leaf node per component
 * id, in the order they were added; a leaf refuses children, so ComponentTreeNode.add stops there.
 */
public class ComponentTree {

	/** Root: no component of its own, one child per component id. */
	private static class RootNode extends ComponentTreeNode<LeafNode> {

		RootNode() {
			super(null);
		}

		@Override
		protected String getChildName(ModelComponent comp) {
			return comp.getId();
		}

		@Override
		protected LeafNode createChildNode(ModelComponent comp) {
			return new LeafNode(comp);
		}
	}

	/** Leaf: one component, never any child. */
	private static class LeafNode extends ComponentTreeNode<EmptyNode> {

		LeafNode(ModelComponent comp) {
			super(comp);
		}

		@Override
		public boolean canHaveChildNode() {
			return false;
		}

		@Override
		protected String getChildName(ModelComponent comp) {
			return comp.getId();
		}

		@Override
		protected EmptyNode createChildNode(ModelComponent comp) {
			return new EmptyNode();
		}
	}

	private final ModelPack pack;
	private final RootNode root = new RootNode();

	public ComponentTree(ModelPack pack) {
		this.pack = pack;
	}

	/** The pack whose components the tree holds. */
	public ModelPack getPack() {
		return pack;
	}

	public void add(ModelComponent component) {
		root.add(component);
	}

	public void remove(ModelComponent component) {
		root.remove(component);
	}

	/** A new list of all components, in insertion order. */
	public List<ModelComponent> getLeaves() {
		return root.getLeaves();
	}

	/**
	 * The selected leaves under the node of the given component; empty when the component is not
	 * in this tree.
	 */
	public List<ModelComponent> getSelectedLeaves(ModelComponent component) {
		List<ModelComponent> selected = new ArrayList<>();
		for (ModelComponent leaf : root.findNode(component).getLeaves()) {
			if (leaf.isSelected()) {
				selected.add(leaf);
			}
		}
		return selected;
	}

	public void updateDependencies(ThirdPartyModel model) {
		root.updateDependencies(model);
	}
}
