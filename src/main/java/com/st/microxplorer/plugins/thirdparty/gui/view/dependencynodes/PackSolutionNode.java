package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Groups the solutions of a dependency that come from one pack. The pack counts as selected when
 * the pack of any of its solutions is selected; this is read live, so a refresh of the tree shows
 * the current state.
 */
@SuppressWarnings("serial")
public class PackSolutionNode extends DefaultMutableTreeNode
{

    public PackSolutionNode(String packName, List<DependencySolutionNode> solutions)
    {
        super("<html>From pack <b>" + packName + "</b></html>");
        for (DependencySolutionNode solution : solutions)
        {
            add(solution);
        }
    }

    public boolean getSelected()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            if (((DependencySolutionNode) getChildAt(i)).getComponent().packIsSelected())
            {
                return true;
            }
        }
        return false;
    }
}
