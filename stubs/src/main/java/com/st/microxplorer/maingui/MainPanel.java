package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

/**
 * Stands in for the host program's main panel: tells the running mode (stand-alone, not inside an
 * IDE) and finds plug-ins by name through PluginManage.
 */
public class MainPanel {
    public static boolean isIdeMode() {
        return false;
    }

    public static boolean IsUsedInEclipse() {
        return false;
    }

    public PluginView getPlugin(String name) {
        return PluginManage.getPlugin(name);
    }
}
