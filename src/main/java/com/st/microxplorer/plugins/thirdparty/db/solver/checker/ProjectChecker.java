/*
 * Tests an item with only the accept context, passing no device, context or toolchain. The flags
 * report that it deals with every kind of input: MCU, context, toolchain and component.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

/**
 * Global checker, deals with everything
 */
public class ProjectChecker implements TestChecker{
    public ProjectChecker() {
    }

    @Override
    public boolean testMatches(EvaluatedConditionItem test, EvaluationContext accept) {
        return test.isVerified(accept);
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
        return true;
    }
}
