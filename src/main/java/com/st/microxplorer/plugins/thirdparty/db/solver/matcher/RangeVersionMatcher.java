/*
 * Accepts a version string within an inclusive start:end range, with one further rule: anything
 * above the start must share the start's major field.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.components.util.VersionDescriptor;

class RangeVersionMatcher implements ValueMatcher {

    private final VersionDescriptor requiredVersionStart;
    private final VersionDescriptor requiredVersionEnd;
    
    public RangeVersionMatcher(final String rangeStart, final String rangeEnd) {
        this.requiredVersionStart = new VersionDescriptor(rangeStart);
        this.requiredVersionEnd = new VersionDescriptor(rangeEnd);
    }
    
    @Override
    public boolean matches(Object value) {
        // Non-String values, including null, never match.
        if(value instanceof String) {
            final VersionDescriptor otherVersion = new VersionDescriptor((String) value);
            final int cmpStart = requiredVersionStart.compareTo(otherVersion);
            if(cmpStart > 0)
                return false;
            
            // A value equal to the start skips the major check, but one above it must have the
            // same major as the start, even when it is below the end.
            if(cmpStart != 0)
                if(! requiredVersionStart.major.equals(otherVersion.major)) 
                    return false;
            
            return requiredVersionEnd.compareTo(otherVersion) >= 0;            
        }
        return false;

    }

}
