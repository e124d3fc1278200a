/*
 * Represents a driver pack that is always treated as integrated, downloaded and compatible. Its
 * full and global names are both the plain name. It has no preferences, label or migration
 * versions. createComponent makes every offer a ModelDriverComponent. After the inherited external
 * matchings are built, components whose condition has no solution are dropped from the pack.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;
import com.st.microxplorer.plugins.thirdparty.xml.XmlDriverPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ModelDriverPack extends ModelIntegratedPack {

	public ModelDriverPack(XmlDriverPack pack, ThirdPartyModel model) {
		super(pack, model);
	}
	

	@Override
	public void buildExternalMatchings(Collection<ModelComponent> allComponents) {
		// Pruning runs only after the inherited matchings are built.
		super.buildExternalMatchings(allComponents);
		// Components are collected first and removed from the list after the loop, because
		// removing from components while iterating over it would throw
		// ConcurrentModificationException.
		List<ModelComponent> componentsNotAvailable = new ArrayList<>();
		ComponentTree tree = getTree();
		for(ModelComponent component: components) {
			if(component.hasCondition() && !component.hasSolution()) 
			{
				componentsNotAvailable.add(component);
				// Each dropped component is also removed from the id index and the tree, so
				// lookups and display stay consistent with the pruned list.
				componentById.remove(component.getId());
				tree.remove(component);
			}
		}
		components.removeAll(componentsNotAvailable);
	}

	
	@Override
	public String getFullName() {
		return getName();
	}

	@Override
	public String getGlobalName() {
		return getName();
	}

	@Override
	public PackStatus getPackStatus() {
		return PackStatus.DOWNLOADED;
	}

	@Override
	public boolean isIntegrated(){
		return true;
	}

	@Override
	public boolean isDownloaded() {
		return true;
	}

	@Override
	public void setDownloaded(PackStatus newStatus) {
		// nop
	}

	@Override
	public boolean hasLabel() {
		return false;
	}

	@Override
	public String getLabelVersion() {
		return null;
	}


	@Override
	public boolean isCompatible() {
		return true;
	}


	@Override
	public String getCompatibilityHtmlDescription() {
		return null;
	}


	@Override
	public boolean isInPreferences() {
		return false;
	}

	@Override
	public void setInPreferences(boolean newStatus) {
		// nop
	}

	@Override
	public List<MigrationVersion> getMigrationList() {
		return Collections.emptyList();
	}


	@Override
	public boolean canBeMigrated() {
		return false;
	}

	@Override
	protected ModelComponent createComponent(XmlComponent offer) {
		return new ModelDriverComponent(offer, this);
	}

}
