/*
 * Maps a required value and its TestMatcherType to the ValueMatcher strategy that will test
 * candidate values.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

public final class ValueMatcherBuilder {

    private ValueMatcherBuilder() {}
    
    public static ValueMatcher create(final String value, final TestMatcherType type) {
        switch(type) {
        case WILDCARD:
            // A value without wildcard characters falls back to a plain strict comparison.
            if (WildcardMatcher.containsWildcardCharacters(value))
                return new WildcardMatcher(value);
            else
                return new StrictMatcher(value);
        case VERSION:
            // Only the first ':' splits, so "1.0:2.0" gives start "1.0" and end "2.0"; a value
            // without a colon requires a single version.
            int separatorIndex = value.indexOf(':');
            if(separatorIndex > -1) {
                final String rangeStart = value.substring(0, separatorIndex);
                final String rangeEnd = value.substring(separatorIndex + 1);
                return new RangeVersionMatcher(rangeStart, rangeEnd);
            }
            else return new VersionMatcher(value);
        case DEVICE_VENDOR:
            return new DeviceVendorMatcher(value);
        case STRICT_IN_LIST:
            return new StrictInListMatcher(value);
        // Any other type falls back to strict matching, and a null type throws
        // NullPointerException at the switch.
        default:
            return new StrictMatcher(value);
        }    
    }
}
