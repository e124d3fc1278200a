package com.st.microxplorer.maingui;

import java.io.File;

import javax.swing.JFrame;

/**
 * Stands in for the host program's application object: holds the main window (null when there is
 * no display), the main-frame object and the folder where the third-party database is written
 * (a system property, created if missing).
 */
public class MicroXplorer {
    /** System property that holds the third-party database folder. */
    public static final String THIRD_PARTY_DB_PROPERTY = "host.thirdparty.db.path";

    private static volatile JFrame mainFrame;
    private static final MainPanel MAIN_PANEL = new MainPanel();
    private static final IMainFrame I_MAIN_FRAME = new IMainFrame() {
        @Override
        public JFrame getRootFrame() {
            return mainFrame;
        }

        @Override
        public MainPanel getMainPanel() {
            return MAIN_PANEL;
        }
    };

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(JFrame frame) {
        mainFrame = frame;
    }

    public static IMainFrame getIMainFrame() {
        return I_MAIN_FRAME;
    }

    public static String getThirdPartyDataBaseInstallationPath() {
        File folder = new File(System.getProperty(THIRD_PARTY_DB_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "thirdparty-db").getPath()));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void setThirdPartyDataBaseInstallationPath(String path) {
        System.setProperty(THIRD_PARTY_DB_PROPERTY, path);
    }
}
