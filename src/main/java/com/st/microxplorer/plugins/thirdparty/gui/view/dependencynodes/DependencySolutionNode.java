package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.DependencySolution;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Leaf naming one component that solves a dependency. Its label is the solution's HTML text;
 * selecting it highlights the component in the pack tree.
 */
@SuppressWarnings("serial")
public class DependencySolutionNode extends DefaultMutableTreeNode
{

    private final DependencySolution solution;

    public DependencySolutionNode(DependencySolution solution)
    {
        super(solution, false);
        this.solution = solution;
    }

    /** True when the solving component is selected. */
    public boolean getSelected()
    {
        return solution.getComponent().isSelected();
    }

    public ModelComponent getComponent()
    {
        return solution.getComponent();
    }
}
