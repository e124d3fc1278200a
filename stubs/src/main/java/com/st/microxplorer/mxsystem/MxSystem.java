package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stands in for the host program's system object: the event bus between the host and its
 * plug-ins (a PropertyChangeSupport whose source is this object), the current MCU and the path of
 * the host database.
 */
public class MxSystem {
    /** System property that holds the host database root. */
    public static final String DATABASE_PATH_PROPERTY = "host.database.path";

    private static final MxSystem INSTANCE = new MxSystem();
    private static volatile Mcu mcu;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public static MxSystem getMxSystem() {
        return INSTANCE;
    }

    /** @return the MCU of the current project, or null */
    public static Mcu getMxMcu() {
        return mcu;
    }

    public static void setMcu(Mcu current) {
        mcu = current;
    }

    /** @return the host database root, never null */
    public static String getDataBasePath() {
        return System.getProperty(DATABASE_PATH_PROPERTY, "");
    }

    public static void setDataBasePath(String path) {
        System.setProperty(DATABASE_PATH_PROPERTY, path);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        support.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        support.removePropertyChangeListener(name, listener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }
}
