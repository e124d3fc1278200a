/*
 * Tests condition items against one device: testMatches asks each item whether it holds for the
 * stored evaluator. The flags report that it handles the device only, not context, toolchain or
 * components.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class McuChecker implements TestChecker{

    private final DeviceEvaluator mcu;

    public McuChecker(DeviceEvaluator mcu) {
        this.mcu = mcu;
    }

    @Override
    public boolean testMatches(EvaluatedConditionItem test, EvaluationContext accept) {
        return test.isVerified(mcu, accept);
    }

    @Override
    public boolean dealsWithMcu() {
        return true;
    }

    @Override
    public boolean dealsWithContext() {
        return false;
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
