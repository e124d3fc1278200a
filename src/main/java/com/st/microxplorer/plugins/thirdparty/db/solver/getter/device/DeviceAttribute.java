package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

/**
 * List and associated TestMatcher of allowed device attributes in conditions
 */
public enum DeviceAttribute {
    /**
     * Each id is the attribute name as written in the PDSC. The vendor is "name:id"; the core is
     * checked against the list of the device's cores; the other values may hold wildcards.
     */
    VENDOR      ("Dvendor",     TestMatcherType.DEVICE_VENDOR),
    NAME        ("Dname",       TestMatcherType.WILDCARD),
    CORE        ("Dcore",       TestMatcherType.STRICT_IN_LIST),
    FAMILY      ("Dfamily",     TestMatcherType.WILDCARD),
    SUBFAMILY   ("DsubFamily",  TestMatcherType.WILDCARD),
    ENDIAN      ("Dendian",     TestMatcherType.WILDCARD),
    FPU         ("Dfpu",        TestMatcherType.WILDCARD),
    TZ          ("Dtz",         TestMatcherType.WILDCARD),
    DSP         ("Ddsp",        TestMatcherType.WILDCARD);

    public final String id;
    public final TestMatcherType matcherType;

    DeviceAttribute(String id, TestMatcherType type) {
        this.id = id;
        this.matcherType = type;
    }
}
