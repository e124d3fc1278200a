package com.st.microxplorer.plugins.thirdparty.model;

/**
 * Where a dependency's solution comes from: nowhere, the same pack, or another pack.
 */
public enum DependencySolutionType {
    NONE,
    INTERNAL,
    EXTERNAL
}
