package com.st.microxplorer.mcu;

import java.util.List;

/**
 * Stands in for the host program's reference mode of an IP definition: the names of the
 * parameters that belong to the mode.
 */
public class RefMode {
    private final List<String> parameters;

    public RefMode(List<String> parameters) {
        this.parameters = parameters;
    }

    public List<String> getAllParameters() {
        return parameters;
    }
}
