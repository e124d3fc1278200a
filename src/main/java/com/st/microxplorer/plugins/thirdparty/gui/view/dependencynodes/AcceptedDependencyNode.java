package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.GenericDependency;

/** Solution node for a single accepted dependency of a condition */
@SuppressWarnings("serial")
public final class AcceptedDependencyNode extends AbstractDependencyNode
{

    /**
     * Label prefix; the node is added only while the accepted dependency is unverified.
     */
    private static final String LINE_PREFIX = "Accepts";

    public AcceptedDependencyNode(GenericDependency dependency)
    {
        super(dependency, LINE_PREFIX);
    }

}
