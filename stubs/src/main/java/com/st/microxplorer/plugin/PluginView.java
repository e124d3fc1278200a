/*
 * Plug-ins implement only the numbered task method; every other method here does nothing or
 * returns a fixed value, and the name is the simple class name.
 */
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

/**
 * Stands in for the host program's plug-in base class: the numbered task entry point and the
 * life-cycle methods, which do nothing here.
 */
public abstract class PluginView {
    public abstract Object getSpecificTask(int task, Object param);

    public boolean isInitialized() {
        return true;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public Component getUI() {
        return null;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public String getBusyText() {
        return "";
    }

    public void addToRibbonBar(IPluginRibbonBar ribbon) {
    }

    public void UpdateRibbonBar(String location, String mcuLabel, String projectLabel, String configurationLabel) {
    }

    public String getPathName() {
        return "";
    }

    public String getViewName() {
        return getName();
    }

    public void resize() {
    }

    public int generatePdfReport(Document document, int chapterNb) {
        return chapterNb;
    }

    public boolean generateTextReport(PrintWriter out) {
        return true;
    }

    public void skipToError(String error) {
    }

    public void addToToolBar(IPluginToolBar toolbar) {
    }

    public void addToMenuBar(IPluginMenuBar menu) {
    }

    public void importConfig(String path) {
    }

    public void exit() {
    }

    public void addToOutputTab(JTabbedPane outputTab) {
    }
}
