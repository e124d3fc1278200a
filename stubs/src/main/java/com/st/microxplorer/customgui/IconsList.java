package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stands in for the host program's icon list: each icon is a blank (transparent) square.
 */
public enum IconsList {
    PackMigration;

    public Icon getIcon(int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }
}
