package com.st.microxplorer.plugins.thirdparty.gui.controller;

/**
 * The attributes the item tree can be filtered on. The PACK_ criteria apply to the pack a
 * component comes from; the others to the component itself.
 */
public enum FilterCriterion {
	PACK_VENDOR,
	PACK_NAME,
	PACK_VERSION,
	BUNDLE,
	VENDOR,
	CLASS,
	GROUP,
	SUBGROUP,
	VARIANT
}
