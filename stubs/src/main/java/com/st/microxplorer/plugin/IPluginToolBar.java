package com.st.microxplorer.plugin;

/**
 * Stands in for the host program's type of the tool bar a plug-in adds buttons to; the plug-in uses no member of it.
 */
public interface IPluginToolBar {
}
