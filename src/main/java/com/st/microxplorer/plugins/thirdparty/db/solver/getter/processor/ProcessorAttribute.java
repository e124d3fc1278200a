package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

/**
 * List and associated TestMatcher of allowed processor attributes in conditions
 */
public enum ProcessorAttribute {
    /**
     * The id is the attribute name as written in the PDSC.
     */
    NAME    ("Pname",   TestMatcherType.WILDCARD);

    public final String id;
    public final TestMatcherType matcherType;

    ProcessorAttribute(String id, TestMatcherType type) {
        this.id = id;
        this.matcherType = type;
    }
}
