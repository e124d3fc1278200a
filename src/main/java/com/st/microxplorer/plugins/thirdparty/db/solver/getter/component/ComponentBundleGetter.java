/*
 * Supplies the component's bundle string; the getter factory returns it for the BUNDLE attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentBundleGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getBundle();
    }
}
