package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's reference parameter of an IP definition. An on/off parameter
 * defaults to "false", a variant parameter to its default variant. It also names the
 * (normalised) bundle, class, group and sub of the components it stands for.
 */
public class RefParameter {
    private final String name;
    private final String defaultValue;
    private final String[] component;

    public RefParameter(String name, String defaultValue, String bundle, String cClass,
            String group, String sub) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.component = new String[] {bundle, cClass, group, sub};
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** Bundle, class, group and sub of the components, in that order. */
    public String[] getComponent() {
        return component.clone();
    }
}
