package com.st.microxplorer.customgui;

/**
 * Stands in for the host program's GUI constants: sizes scaled for the screen (no scaling here).
 */
public class STGuiConst {
    public static int resizeInt(double size) {
        return (int) Math.round(size);
    }
}
