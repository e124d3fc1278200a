package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * One variant of a component group. It has no variants of its own, so selection and dependency
 * status are those of the wrapped component.
 */
public class VariantItem extends ComponentItem {

	public VariantItem(ModelComponent component) {
		super(component);
		buildUnsupportedPdscFeatures();
	}

	/** Shows the variant name, as listed in the variant combo box. */
	@Override
	public String toString() {
		return component.getVariant();
	}
}
