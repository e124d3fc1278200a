package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * Stands in for the host program's colour chart: the named colours of its look.
 */
public enum STGraphicChart {
    Black(new Color(0, 0, 0)),
    LightBlue(new Color(60, 180, 230)),
    LightGray(new Color(200, 200, 200)),
    // Greyed text on white and the background of white text: a mid grey readable in both.
    VeryLightGray(new Color(140, 140, 140)),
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
