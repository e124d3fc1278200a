package com.st.microxplorer.plugins.thirdparty.gui.controller;

import java.util.List;

/**
 * Result of a filter query: one PackItem per pack version that has something to show.
 */
public class ItemTree {

	private final List<PackItem> packs;

	ItemTree(List<PackItem> packs) {
		this.packs = packs;
	}

	/** Returns the live list of packs. */
	public List<PackItem> getPacks() {
		return packs;
	}

	public boolean isEmpty() {
		return packs.isEmpty();
	}

	public int getPackCount() {
		return packs.size();
	}
}
