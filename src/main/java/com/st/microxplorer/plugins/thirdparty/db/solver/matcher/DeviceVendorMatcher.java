package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * Matches PDSC device vendors written "name:id" (e.g. "STMicroelectronics:13"). A value matches
 * when its name equals the required name, or when both carry an id and the ids are equal. Either
 * side may be given without ":id". Other than String values never match.
 */
class DeviceVendorMatcher implements ValueMatcher {

    private final String requiredName;
    private final String requiredId;

    public DeviceVendorMatcher(final String value) {
        final String[] parts = split(value);
        this.requiredName = parts[0];
        this.requiredId = parts[1];
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof String) {
            final String[] parts = split((String) value);
            return requiredName.equals(parts[0]) || (!requiredId.isEmpty() && requiredId.equals(parts[1]));
        }
        return false;
    }

    /**
     * Splits at the first ':' into name and id; the id is "" without ':'.
     */
    private static String[] split(final String vendor) {
        final int separatorIndex = vendor.indexOf(':');
        if (separatorIndex < 0) {
            return new String[] {vendor.trim(), ""};
        }
        return new String[] {vendor.substring(0, separatorIndex).trim(), vendor.substring(separatorIndex + 1).trim()};
    }
}
