package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's IP mode: internal and user names, whether the mode is set
 * (in use) and whether it is visible (used by the configuration). No mode is a father mode.
 */
public class Mode {
    private final String internalName;
    private final String userName;
    private boolean set;
    private boolean visible;

    public Mode(String name) {
        this(name, name);
    }

    public Mode(String internalName, String userName) {
        this.internalName = internalName;
        this.userName = userName;
    }

    public String getName() {
        return userName;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getUserName() {
        return userName;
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
