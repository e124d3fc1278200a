package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Stands in for the host program's scroll pane: a plain JScrollPane.
 */
@SuppressWarnings("serial")
public class STScrollPane extends JScrollPane {
    public STScrollPane(Component view) {
        super(view);
    }
}
