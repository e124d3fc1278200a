package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

/**
 * Checks a condition item against one toolchain. Device and processor items are pertinent too:
 * their toolchain check reports the result of their last device or context check, so a toolchain
 * check also keeps those results. Component items are not pertinent.
 */
public class ToolchainChecker implements TestChecker {

    private final Toolchain toolchain;

    public ToolchainChecker(Toolchain toolchain) {
        this.toolchain = toolchain;
    }

    @Override
    public boolean testMatches(EvaluatedConditionItem test, EvaluationContext accept) {
        return test.isVerified(toolchain, accept);
    }

    @Override
    public boolean dealsWithMcu() {
        return true;
    }

    @Override
    public boolean dealsWithContext() {
        return true;
    }

    @Override
    public boolean dealsWithToolchain() {
        return true;
    }

    @Override
    public boolean dealsWithComponent() {
        return false;
    }
}
