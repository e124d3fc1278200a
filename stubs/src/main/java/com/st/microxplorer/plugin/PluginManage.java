package com.st.microxplorer.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the host program's plug-in manager: the plug-ins registered by name.
 */
public class PluginManage {
    private static final Map<String, PluginView> PLUGINS = new ConcurrentHashMap<>();

    /** @return the plug-in registered under this name, or null */
    public static PluginView getPlugin(String name) {
        return PLUGINS.get(name);
    }

    public static void register(String name, PluginView plugin) {
        PLUGINS.put(name, plugin);
    }
}
