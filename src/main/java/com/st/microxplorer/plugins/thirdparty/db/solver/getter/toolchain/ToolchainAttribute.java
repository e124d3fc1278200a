package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

/**
 * List and associated TestMatcher of allowed toolchain attributes in conditions
 */
public enum ToolchainAttribute {
    /**
     * Each id is the attribute name as written in the PDSC.
     */
    COMPILER    ("Tcompiler",   TestMatcherType.WILDCARD),
    OPTIONS     ("Toptions",    TestMatcherType.WILDCARD);

    public final String id;
    public final TestMatcherType matcherType;

    ToolchainAttribute(String id, TestMatcherType type) {
        this.id = id;
        this.matcherType = type;
    }
}
