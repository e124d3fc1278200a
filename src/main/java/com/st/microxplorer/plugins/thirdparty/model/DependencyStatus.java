/*
 * Detailed dependency states, each with a display label and a coarser resolution, plus helpers
 * that combine two states into the worse or the better one. Declaration order is the severity
 * scale those helpers use, so reordering the constants changes their results.
 */
package com.st.microxplorer.plugins.thirdparty.model;

public enum DependencyStatus {

    UNKNOWN("Unknown status !!!", DependencyResolutionStatus.EMPTY),
    NO_DEPENDENCY("No dependency", DependencyResolutionStatus.SOLVED),
    OK("Condition solved", DependencyResolutionStatus.SOLVED),
    OK_WITH_INTERNAL("Condition can be solved selecting components inside the pack",
            DependencyResolutionStatus.SOLVED_WITH_INTERNAL_SOLUTION),
    OK_WITH_EXTERNAL("Condition can be solved selecting components outside the pack",
            DependencyResolutionStatus.SOLVED_WITHOUT_INTERNAL_SOLUTION),
    /**
     * Shares the internal-solution resolution with OK_WITH_INTERNAL.
     */
    OK_WITH_INTERNAL_OR_EXTERNAL(
            "Condition can be solved selecting components inside or outsite the pack",
            DependencyResolutionStatus.SOLVED_WITH_INTERNAL_SOLUTION),
    KO("Missing components", DependencyResolutionStatus.NOT_SOLVED),
    TOOLCHAIN_INCOMPATIBLE("Toolchain incompatible", DependencyResolutionStatus.NOT_SOLVED),
    CONTEXT_INCOMPATIBLE("Context incompatible", DependencyResolutionStatus.NOT_SOLVED),
    MCU_INCOMPATIBLE("Mcu incompatible", DependencyResolutionStatus.NOT_SOLVED),
    PERIPHERAL_INCOMPATIBLE("Peripheral incompatible", DependencyResolutionStatus.NOT_SOLVED);

    private final String label;
    private final DependencyResolutionStatus resolution;

    DependencyStatus(String label, DependencyResolutionStatus resolution) {
        this.label = label;
        this.resolution = resolution;
    }

    public String getLabel() {
        return label;
    }

    public DependencyResolutionStatus getResolution() {
        return resolution;
    }

    /**
     * UNKNOWN and NO_DEPENDENCY are neutral and yield the other argument; otherwise the
     * later-declared constant wins. Example: OK (ordinal 2) and KO (ordinal 6) give KO, and
     * UNKNOWN with NO_DEPENDENCY gives NO_DEPENDENCY in either order.
     */
    public static DependencyStatus getWorst(DependencyStatus status1, DependencyStatus status2) {
        if (status1.equals(status2)) {
            return status1;
        } else if (UNKNOWN.equals(status1)) {
            return status2;
        } else if (UNKNOWN.equals(status2)) {
            return status1;
        } else if (NO_DEPENDENCY.equals(status1)) {
            return status2;
        } else if (NO_DEPENDENCY.equals(status2)) {
            return status1;
        } else {
            return (status1.ordinal() >= status2.ordinal()) ? status1 : status2;
        }
    }

    /**
     * Neutral values are handled as in getWorst, but here the earlier-declared constant wins:
     * OK_WITH_EXTERNAL (ordinal 4) and OK (ordinal 2) give OK.
     */
    public static DependencyStatus getBest(DependencyStatus status1, DependencyStatus status2) {
        if (status1.equals(status2)) {
            return status1;
        } else if (UNKNOWN.equals(status1)) {
            return status2;
        } else if (UNKNOWN.equals(status2)) {
            return status1;
        } else if (NO_DEPENDENCY.equals(status1)) {
            return status2;
        } else if (NO_DEPENDENCY.equals(status2)) {
            return status1;
        } else {
            return (status1.ordinal() <= status2.ordinal()) ? status1 : status2;
        }
    }

}
