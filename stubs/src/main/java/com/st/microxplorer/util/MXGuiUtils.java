package com.st.microxplorer.util;

import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Stands in for the host program's dialog helpers: an option dialog over the main window, or,
 * without a display, a log line and the answer 0.
 */
public class MXGuiUtils {
    private static final Logger LOGGER = LogManager.getLogger(MXGuiUtils.class);

    /** @return the application icon; none in the stand-in */
    public static Image getApplicationIcon() {
        return null;
    }

    public static int showOptionDialog(String msg, String title, int optionType, int messageType, Object[] options,
            Object initial) {
        if (GraphicsEnvironment.isHeadless()) {
            LOGGER.warn(title + ": " + msg);
            return 0;
        }
        return JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), "<html>" + msg + "</html>", title, optionType,
                messageType, null, options, initial);
    }
}
