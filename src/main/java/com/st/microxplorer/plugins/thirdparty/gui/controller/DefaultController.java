package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.Collection;

/**
 * Controller for the item tree. The item passed to changeComponentState may name a component or a
 * bundle.
 */
public interface DefaultController {

	/** Get the current Tree Model */
	public abstract ItemTree getItemTree();
	
	/** Change Component or Bundle State */
	public abstract void changeComponentState(String item, boolean selected);
	
	/** Commit current Selection */
	public abstract void commitSelection();
	
	/** Cancel selection */
	public abstract void cancelSelection();

	/** Update Required Packs */
	public abstract void updateRequiredPacks(Collection<RequiredPack> packs);
	
	/** Reset Model modification list */
	public abstract void resetModelModificationList();
	
}
