package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * How ValueMatcherBuilder reads the value of a test attribute.
 */
public enum TestMatcherType {
    /** Text with the PDSC wildcards '*' and '?'; exact comparison when it has none. */
    WILDCARD,
    /** A version "v" or a range "min:max". */
    VERSION,
    /** A PDSC vendor "name:id", matched by name or by id. */
    DEVICE_VENDOR,
    /** Exact text, to be found in a list of values. */
    STRICT_IN_LIST
}
