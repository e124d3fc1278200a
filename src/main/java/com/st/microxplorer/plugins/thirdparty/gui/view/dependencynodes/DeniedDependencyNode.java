package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.GenericDependency;

/** Solution node for a single denied dependency of a condition */
@SuppressWarnings("serial")
public class DeniedDependencyNode extends AbstractDependencyNode
{

    /**
     * Label prefix; the node is added only while the denied dependency is verified.
     */
    private static final String LINE_PREFIX = "Denies";

    public DeniedDependencyNode(GenericDependency dependency)
    {
        super(dependency, LINE_PREFIX);
    }

}
