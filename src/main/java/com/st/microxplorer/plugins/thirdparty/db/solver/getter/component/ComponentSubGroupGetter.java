/*
 * Supplies the component's sub-group string; the getter factory returns it for the SUB attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentSubGroupGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getSubGroup();
    }
}
