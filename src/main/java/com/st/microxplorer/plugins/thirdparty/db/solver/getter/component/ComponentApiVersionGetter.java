/*
 * Supplies the component's API version string; the getter factory returns it for API_VERSION,
 * which is compared by version matching.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentApiVersionGetter implements ComponentAttributeGetter{
    @Override
    public String getValue(ModelComponent component) {
        return component.getApiVersion();
    }
}
