package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's code-generation configuration of one IP mode: its defines
 * (none are generated for a pack definition) and the value keys ("paramJjtrue", "paramJjv:v")
 * that select reference components.
 */
public class Config {
    private final List<Variable> defines = new ArrayList<>();
    private final List<String> valueKeys;

    public Config(List<String> valueKeys) {
        this.valueKeys = valueKeys;
    }

    public List<Variable> getDefineList() {
        return defines;
    }

    public List<String> getValueKeys() {
        return valueKeys;
    }
}
