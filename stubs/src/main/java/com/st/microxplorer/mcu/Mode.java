package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's IP mode: its user name (getName, getUserName) and its internal
 * name (the same unless given), whether the mode is set (in use) and whether it is visible (used
 * by the configuration). No mode is a father mode.
 */
public class Mode {
    private final String name;
    private final String internalName;
    private boolean set;
    private boolean visible;

    public Mode(String name) {
        this(name, name);
    }

    public Mode(String name, String internalName) {
        this.name = name;
        this.internalName = internalName;
    }

    public String getName() {
        return name;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getUserName() {
        return name;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public boolean isModeVisible() {
        return visible;
    }

    public void setModeVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFatherMode() {
        return false;
    }

    /** A mode that is not a father mode has no sub-mode. */
    public Mode getSubMode(String name) {
        return null;
    }
}
