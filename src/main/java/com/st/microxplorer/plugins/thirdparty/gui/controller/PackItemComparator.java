package com.st.microxplorer.plugins.thirdparty.gui.controller;

import java.util.Comparator;

/**
 * Orders packs by global name (ignoring case), and versions of the same pack newest first.
 */
public class PackItemComparator implements Comparator<PackItem> {

	@Override
	public int compare(PackItem first, PackItem second) {
		int result = first.getPackGlobalName().compareToIgnoreCase(second.getPackGlobalName());
		if (result == 0) {
			result = second.getPackVersionDescriptor().compareTo(first.getPackVersionDescriptor());
		}
		return result;
	}
}
