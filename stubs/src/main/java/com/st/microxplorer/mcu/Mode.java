package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's IP mode: its name (internal and user names are the same, as
 * no mode is a father mode), whether the mode is set (in use) and whether it is visible (used by
 * the configuration).
 */
public class Mode {
    private final String name;
    private boolean set;
    private boolean visible;

    public Mode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getInternalName() {
        return name;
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
