package com.st.microxplorer.plugin;

/**
 * Stands in for the host program's type of the constants shared by plug-in views; the plug-in uses no member of it.
 */
public interface PluginViewConstants {
}
