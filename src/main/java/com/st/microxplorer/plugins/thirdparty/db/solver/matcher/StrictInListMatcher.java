package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import java.util.Collection;

/**
 * Matches a collection holding the required value (case-sensitive). For example the device cores
 * ["Cortex-M7", "Cortex-M4"] match "Cortex-M4". Other values never match.
 */
class StrictInListMatcher implements ValueMatcher {

    private final String requiredValue;

    public StrictInListMatcher(final String value) {
        this.requiredValue = value;
    }

    @Override
    public boolean matches(Object value) {
        return value instanceof Collection && ((Collection<?>) value).contains(requiredValue);
    }
}
