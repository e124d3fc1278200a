/*
 * Supplies the component's variant string; the getter factory returns it for the VARIANT
 * attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentVariantGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getVariant();
    }
}
