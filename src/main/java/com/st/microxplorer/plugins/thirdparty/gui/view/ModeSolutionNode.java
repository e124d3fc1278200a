package com.st.microxplorer.plugins.thirdparty.gui.view;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dependency tree leaf naming a mode (of an IP) that solves a dependency. The renderer marks it as
 * solved when the mode is selected.
 */
@SuppressWarnings("serial")
public class ModeSolutionNode extends DefaultMutableTreeNode {

    private final boolean selected;

    public ModeSolutionNode(String modeName, boolean selected) {
        super(modeName, false);
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
