/*
 * Supplies the component's class through getPdscClass; the getter factory returns it for CLASS and
 * any constant its switch does not list.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentClassGetter implements ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getPdscClass();
    }
}
