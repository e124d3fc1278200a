package com.st.microxplorer.plugin;

/**
 * Stands in for the host program's type of the menu bar a plug-in adds items to; the plug-in uses no member of it.
 */
public interface IPluginMenuBar {
}
