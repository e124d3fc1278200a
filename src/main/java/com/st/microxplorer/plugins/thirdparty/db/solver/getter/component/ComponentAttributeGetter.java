package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * Common interface for getters in components
 */
public interface ComponentAttributeGetter {

    /**
     * Get component attribute value
     * @param component component to retrieve the value from
     * @return component's required attribute
     */
    String getValue(ModelComponent component);

    /**
     *
     * @param componentAttribute getter attribute
     * @return getter for the attribute passed as argument
     */
    static ComponentAttributeGetter create(ComponentAttribute componentAttribute) {
        // Every constant has its own case except CLASS, which falls through to the return below. A
        // constant added without a case also gets ComponentClassGetter instead of an error. A null
        // attribute throws NullPointerException at the switch.
        switch (componentAttribute) {
            case VENDOR:        return new ComponentVendorGetter();
            case BUNDLE:        return new ComponentBundleGetter();
            case GROUP:         return new ComponentGroupGetter();
            case VERSION:       return new ComponentVersionGetter();
            case SUB:           return new ComponentSubGroupGetter();
            case VARIANT:       return new ComponentVariantGetter();
            case API_VERSION:   return new ComponentApiVersionGetter();
        }
        return new ComponentClassGetter();
    }

}
