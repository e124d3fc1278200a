/*
 * Dependency node whose label starts with "Requires"; fillChildDependencies creates one for each
 * unverified entry in a condition's required list.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.GenericDependency;

/** Solution node for a single required dependency node */
@SuppressWarnings("serial")
public final class RequiredDependencyNode extends AbstractDependencyNode
{

    private static final String LINE_PREFIX = "Requires";

    public RequiredDependencyNode(GenericDependency dependency)
    {
        super(dependency, LINE_PREFIX);
    }

}
