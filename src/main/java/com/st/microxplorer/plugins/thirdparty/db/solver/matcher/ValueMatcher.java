package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * Tells whether a value read from a target matches the value required by a test.
 */
public interface ValueMatcher {

    boolean matches(Object value);
}
