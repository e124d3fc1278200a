package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's reference parameter of an IP definition. An on/off parameter
 * defaults to "false", a variant parameter to its default variant.
 */
public class RefParameter {
    private final String name;
    private final String defaultValue;

    public RefParameter(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
