package com.st.microxplorer.plugin;

/**
 * Stands in for the host program's analytics plug-in: it records nothing and sends nothing, it
 * only prints the report the ThirdParty plug-in hands it. Its name is its class name.
 */
public class AnalyticsPlugin extends PluginView {
    @Override
    public Object getSpecificTask(int task, Object param) {
        System.out.println("  host analytics got " + param);
        return 0;
    }
}
