/*
 * Accepts a version string that is at least the required version and shares its major field; a
 * pre-release below it also passes if it has the same major.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.components.util.VersionDescriptor;

class VersionMatcher implements ValueMatcher {

    private final VersionDescriptor requiredVersion;
    
    public VersionMatcher(final String value) {
        this.requiredVersion = new VersionDescriptor(value);
    }
    
    @Override
    public boolean matches(Object value) {
        // Anything but a String, null included, is rejected.
        if(value instanceof String) {
            final VersionDescriptor otherVersion = new VersionDescriptor((String) value);
            final int cmp = requiredVersion.compareTo(otherVersion);
            if(cmp > 0) {
                // requiredVersion > otherVersion
                
                // a lower version still matches only if it is a pre-release
                // of the same major version
                return otherVersion.isPreRelease && requiredVersion.major.equals(otherVersion.major);
            }
            // An exact match passes without looking at the major field or the pre-release flag.
            if(cmp == 0)
                return true;
            
            // requiredVersion < otherVersion
            return requiredVersion.major.equals(otherVersion.major);
        }
        return false;

    }

}
