package com.st.microxplorer.maingui;

import javax.swing.JFrame;

/**
 * Stands in for the host program's main-frame type: gives the root window (null when there is no
 * display) and the main panel.
 */
public interface IMainFrame {
    JFrame getRootFrame();

    MainPanel getMainPanel();
}
