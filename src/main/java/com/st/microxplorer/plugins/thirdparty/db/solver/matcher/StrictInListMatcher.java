package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import java.util.Collection;

/**
 * Matches a collection holding the required value, or a String equal to it (case-sensitive).
 * For example the device cores ["Cortex-M7", "Cortex-M4"] match "Cortex-M4".
 */
class StrictInListMatcher implements ValueMatcher {

    private final String requiredValue;

    public StrictInListMatcher(final String value) {
        this.requiredValue = value;
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).contains(requiredValue);
        }
        return requiredValue.equals(value);
    }
}
