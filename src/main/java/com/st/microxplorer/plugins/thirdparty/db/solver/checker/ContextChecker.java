package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

/**
 * Checks a condition item against one project context (its processor). It reports dealing with
 * the context and with nothing else.
 */
public class ContextChecker implements TestChecker {

    private final Context context;

    public ContextChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean testMatches(EvaluatedConditionItem test, EvaluationContext accept) {
        return test.isVerified(context, accept);
    }

    @Override
    public boolean dealsWithMcu() {
        return false;
    }

    @Override
    public boolean dealsWithContext() {
        return true;
    }

    @Override
    public boolean dealsWithToolchain() {
        return false;
    }

    @Override
    public boolean dealsWithComponent() {
        return false;
    }
}
