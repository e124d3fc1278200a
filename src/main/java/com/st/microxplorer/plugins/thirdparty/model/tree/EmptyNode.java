/*
 * Does nothing for every tree operation: it reports a childless leaf that cannot take children and
 * has no component, and its lookup and removal never find anything. ComponentTreeNode.findNode
 * returns one to mean that the component was not found.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyNode implements CommonTreeNode {

	@Override
	public void update(Map<String, Boolean> selectionStatus, Map<String, DependencyStatus> dependencyStatus) {
		//empty body
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public boolean canHaveChildNode() {
		return false;
	}

	@Override
	public ModelThirdPartyComponent getComponent() {
		return null;
	}

	@Override
	public void add(ModelComponent comp) {
		//empty body
	}

	@Override
	public List<ModelComponent> getLeaves() {
		return Collections.emptyList();
	}

	@Override
	public void updateDependencies(ThirdPartyModel model) {
		//empty body
	}

	@Override
	public CommonTreeNode findNode(ModelComponent root) {
		// Returns a new instance on each call, so callers must test with instanceof, not by
		// comparing references.
		return new EmptyNode();
	}

	@Override
	public boolean remove(ModelComponent component) {
		return false;
	}

}
