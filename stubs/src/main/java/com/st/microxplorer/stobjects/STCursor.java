package com.st.microxplorer.stobjects;

import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * Stands in for the host program's cursor helper: shows and hides the wait cursor on a window
 * (nothing happens for a null window).
 */
public class STCursor {
    public static void startWaitCursor(JFrame frame) {
        if (frame != null) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void stopWaitCursor(JFrame frame) {
        if (frame != null) {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }
}
