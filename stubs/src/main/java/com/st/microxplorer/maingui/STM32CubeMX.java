package com.st.microxplorer.maingui;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * Stands in for the host program's main class: gives the main-frame object and the main window,
 * which it creates only when a display is there.
 */
public class STM32CubeMX {
    public static IMainFrame getIMainFrame() {
        return MicroXplorer.getIMainFrame();
    }

    public static JFrame getMainFrame() {
        return MicroXplorer.getMainFrame();
    }

    /** Creates the main window unless the environment is headless. */
    public static void createMainFrame(String title) {
        if (!GraphicsEnvironment.isHeadless()) {
            MicroXplorer.setMainFrame(new JFrame(title));
        }
    }
}
