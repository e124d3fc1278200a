/*
 * Supplies the component's version string; the getter factory returns it for VERSION, which is
 * compared by version matching.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentVersionGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getVersion();
    }
}
