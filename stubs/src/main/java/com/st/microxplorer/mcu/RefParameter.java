package com.st.microxplorer.mcu;

import java.util.List;

/**
 * Stands in for the host program's reference parameter of an IP definition. An on/off parameter
 * has no values and defaults to "false"; a variant parameter lists the normalised variants and
 * defaults to the default variant. It also names the (normalised) bundle, class, group and sub
 * of the components it stands for.
 */
public class RefParameter {
    private final String name;
    private final String defaultValue;
    private final List<String> values;
    private final String[] component;

    public RefParameter(String name, String defaultValue, List<String> values, String bundle, String cClass,
            String group, String sub) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.values = values;
        this.component = new String[] {bundle, cClass, group, sub};
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** The allowed variants; empty for an on/off parameter. */
    public List<String> getValues() {
        return values;
    }

    /** Bundle, class, group and sub of the components, in that order. */
    public String[] getComponent() {
        return component.clone();
    }
}
