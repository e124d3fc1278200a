package com.st.microxplorer.mcu;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the host program's project context (one per core of the part): names, core,
 * generation type and the middlewares selected in it.
 */
public class Context {
    private final String name;
    private final String shortName;
    private final String longName;
    private final String coreName;
    private final String genType;
    private final Set<Middleware> selectedIps = new HashSet<>();

    public Context(String name, String shortName, String longName, String coreName, String genType) {
        this.name = name;
        this.shortName = shortName;
        this.longName = longName;
        this.coreName = coreName;
        this.genType = genType;
    }

    public String getName() {
        return name;
    }

    /** "" for a single-core part, e.g. "M4" otherwise. */
    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getCoreName() {
        return coreName;
    }

    public String getGenType() {
        return genType;
    }

    public void selectIP(Middleware middleware) {
        selectedIps.add(middleware);
    }

    public boolean isIPSelected(Middleware middleware) {
        return selectedIps.contains(middleware);
    }
}
