/*
 * Supplies the component's group string; the getter factory returns it for the GROUP attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentGroupGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getGroup();
    }
}
