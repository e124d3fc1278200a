/*
 * Coarse outcome categories; each DependencyStatus maps onto one of them.
 */
package com.st.microxplorer.plugins.thirdparty.model;

public enum DependencyResolutionStatus {

    SOLVED,
    SOLVED_WITH_INTERNAL_SOLUTION,
    SOLVED_WITHOUT_INTERNAL_SOLUTION,
    EMPTY,
    NOT_SOLVED

}
