package com.st.microxplorer.plugins.thirdparty.db.solver;

import java.util.Map;

/**
 * The toolchain a condition is checked against: a compiler name (Tcompiler) and its options, the
 * "Toptions" value of the map the callers pass.
 */
public class Toolchain {

    private final String compiler;
    private final String options;

    /**
     * A null options map, or one without "Toptions", gives empty options.
     */
    public Toolchain(String compiler, Map<String, String> options) {
        this.compiler = compiler;
        this.options = options == null || options.get("Toptions") == null ? "" : options.get("Toptions");
    }

    public String getCompiler() {
        return compiler;
    }

    public String getOptions() {
        return options;
    }

    public String getName() {
        return compiler;
    }

    @Override
    public String toString() {
        return compiler + " " + options;
    }
}
