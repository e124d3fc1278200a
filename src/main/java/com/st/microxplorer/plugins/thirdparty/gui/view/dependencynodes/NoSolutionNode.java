package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import javax.swing.tree.DefaultMutableTreeNode;

/** Placeholder leaf of a dependency for which no component was found. */
@SuppressWarnings("serial")
public class NoSolutionNode extends DefaultMutableTreeNode
{

    private static final String TEXT = "<html><i>No solution found in the available packs</i></html>";

    public NoSolutionNode()
    {
        super(TEXT, false);
    }
}
