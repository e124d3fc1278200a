/*
 * Wraps the selector panel in a top-level window: a resizable JFrame when there is no parent,
 * otherwise a modal JDialog whose close button cancels the selection. The size starts at 1440x900,
 * grows to the parent's size and is capped at 90% of the screen. show() prepares the panel, packs
 * and displays the window, and returns the panel's commit flag; with the modal dialog, setVisible
 * blocks until Ok, Cancel or close hides it.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.components.util.Traces;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Simple wrapper for a Swing window hosting the Third Party Software Component Selector UI.
 */
public final class ThirdPartyWindow {

    /**
     * Default window size; with a parent, each side grows to at least the parent's matching side.
     */
    private static final int THIRD_PARTY_UI_DIALOG_WIDTH = 1440;
    private static final int THIRD_PARTY_UI_DIALOG_HEIGHT = 900;
    private static final double SCREEN_SIZE_SCALING_FACTOR = 0.9;
    private static final String DIALOG_TITLE = "Software Packs Component Selector";

    private final Window window;
    private final ThirdPartyUI ui;

    /**
     * Constructor
     *
     * @param parentFrame Parent frame for the plugin
     * @param ui The pre-built UI for the third party software components plugin
     */
    public ThirdPartyWindow(Frame parentFrame, final ThirdPartyUI ui) {
        this.ui = ui;
        if (parentFrame == null) {
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setResizable(true);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // The frame disposes itself after this listener runs; unlike the dialog,
                    // closing it does not cancel the selection.
                    super.windowClosing(e);
                    window.setVisible(false);
                }
            });
            window = frame;
        } else {
            JDialog dialog = new JDialog(parentFrame, DIALOG_TITLE, true);
            dialog.setModal(true);
            // Closing is left entirely to the listener below, which cancels the selection before
            // hiding the dialog.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    super.windowClosing(e);

                    ui.cancelSelection();
                    window.setVisible(false);
                }
            });
            dialog.setResizable(true);
            window = dialog;
        }
        window.setIconImage(MXGuiUtils.getApplicationIcon());

        int width = THIRD_PARTY_UI_DIALOG_WIDTH;
        int height = THIRD_PARTY_UI_DIALOG_HEIGHT;
        if (parentFrame != null) {
            // Example: a 1920x1080 parent on a 1920x1080 screen becomes 1920x1080 here, and the
            // screen cap below reduces it to 1728x972.
            width = Math.max(parentFrame.getWidth(), width);
            height = Math.max(parentFrame.getHeight(), height);
            window.setSize(width, height);
            window.setLocationRelativeTo(STM32CubeMX.getMainFrame());
            Traces.debugTrace("AbstractThirdPartyUI: " + parentFrame.toString());
        }

        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        width = Math.min((int) (screenDim.getWidth() * SCREEN_SIZE_SCALING_FACTOR), width);
        height = Math.min((int) (screenDim.getHeight() * SCREEN_SIZE_SCALING_FACTOR), height);
        Dimension dialogSize = new Dimension(width, height);
        window.setSize(dialogSize);
        // pack() in show() sizes the window from this preferred size.
        window.setPreferredSize(dialogSize);
        if (parentFrame != null) {
            window.setLocationRelativeTo(STM32CubeMX.getMainFrame());
        } else {
            // Without a parent, the size is set back to the fixed 1440x900 after the capped
            // preferred size was stored.
            window.setSize(THIRD_PARTY_UI_DIALOG_WIDTH, THIRD_PARTY_UI_DIALOG_HEIGHT);
        }

        window.add(ui);

        // Lets the panel's Ok and Cancel buttons hide this window.
        ui.setWindow(window);
    }

    /**
     * Show the plugin window.
     *
     * @param integrityCheckCompleted True if the integrity check completed, false
     * otherwise
     * @return True if the user committed the selection
     */
    public boolean show(boolean integrityCheckCompleted) {
        // Clears the previous commit first, then either re-queries and refreshes or marks the
        // integrity failure, before packing and showing.
        ui.resetModelModificationList();
        if (integrityCheckCompleted) {
            ui.updateAllPanels(true, false);
        } else {
            ui.integrityCheckFailed();
        }
        window.pack();
        window.setVisible(true);
        return ui.userHasCommitted();
    }

    public ThirdPartyUI getUi() {
        return ui;
    }

    public void dispose() {
        window.dispose();
    }

    public boolean isVisible() {
        return window.isVisible();
    }
}
