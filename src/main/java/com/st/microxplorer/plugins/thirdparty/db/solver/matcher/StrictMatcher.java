package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * Matches a String equal to the required value (case-sensitive). Other values never match.
 */
class StrictMatcher implements ValueMatcher {

    private final String requiredValue;

    public StrictMatcher(final String value) {
        this.requiredValue = value;
    }

    @Override
    public boolean matches(Object value) {
        return requiredValue.equals(value);
    }
}
