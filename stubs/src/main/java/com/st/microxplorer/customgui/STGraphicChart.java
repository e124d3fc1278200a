package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * Stands in for the host program's colour chart: the named colours of its look.
 */
public enum STGraphicChart {
    Black(new Color(0, 0, 0)),
    LightBlue(new Color(60, 180, 230)),
    LightGray(new Color(200, 200, 200)),
    VeryLightGray(new Color(240, 240, 240)),
    LightBlue70percent(new Color(138, 203, 238)),
    Yellow90percent(new Color(255, 250, 210));

    private final Color color;

    STGraphicChart(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public static Color getWhiteFontColor() {
        return Color.WHITE;
    }
}
