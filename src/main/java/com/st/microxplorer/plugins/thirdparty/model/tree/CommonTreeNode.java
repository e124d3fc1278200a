package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.List;
import java.util.Map;

/**
 * A node of the component tree. In the shown implementations, a lookup that finds nothing gives
 * back an EmptyNode rather than null, so check the result with instanceof.
 */
public interface CommonTreeNode {

	void update(Map<String, Boolean> selectionStatus, Map<String, DependencyStatus> dependencyStatus);

	boolean isLeaf();

	boolean canHaveChildNode();

	ModelComponent getComponent();

	void add(ModelComponent comp);

	List<ModelComponent> getLeaves();

	public void updateDependencies(ThirdPartyModel model);

	CommonTreeNode findNode(ModelComponent root);

	/**
	 * remove a component from the tree, return true if the component was
	 * removed or false otherwise
	 * 
	 * @param component
	 * @return
	 */
	boolean remove(ModelComponent component);
}
