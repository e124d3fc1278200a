/*
 * Ties each allowed component attribute to its identifier string and the matcher kind that
 * compares its value. ComponentAttributeGetter.create turns each constant into the getter that
 * reads that value. The CLASS constant is not listed in that switch, so create falls through to
 * ComponentClassGetter for it.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

/**
 * List and associated TestMatcher of allowed attributes in components
 */
public enum  ComponentAttribute {
    VENDOR          ("Cvendor",         TestMatcherType.WILDCARD),
    CLASS           ("Cclass",          TestMatcherType.WILDCARD),
    BUNDLE          ("Cbundle",         TestMatcherType.WILDCARD),
    GROUP           ("Cgroup",          TestMatcherType.WILDCARD),
    SUB             ("Csub",            TestMatcherType.WILDCARD),
    VARIANT         ("Cvariant",        TestMatcherType.WILDCARD),
    VERSION         ("Cversion",        TestMatcherType.VERSION),
    API_VERSION     ("Capiversion",     TestMatcherType.VERSION);

    /**
     * Identifier string for the attribute; each of the eight constants has a distinct one.
     */
    public final String id;
    /**
     * WILDCARD for VENDOR through VARIANT, VERSION for VERSION and API_VERSION.
     */
    public final TestMatcherType matcherType;

    
    ComponentAttribute(String id, TestMatcherType type) {
        this.id = id;
        this.matcherType = type;
    }
}
