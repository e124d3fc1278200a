package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

/** State of a dependency node of the solution tree. */
public enum DependencyNodeStatus
{
    /** No selected component solves the dependency yet. */
    TO_BE_SOLVED,
    /** The dependency is verified, or one of its solutions is selected. */
    ALREADY_SOLVED,
    /** Components needed by the dependency are missing. */
    MISSING_COMPONENTS
}
