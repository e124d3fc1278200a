package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

/**
 * Checks condition items against one kind of target. An item is only checked by a checker it is
 * pertinent for, which each item decides from the dealsWith* answers.
 */
public interface TestChecker {

    boolean testMatches(EvaluatedConditionItem test, EvaluationContext context);

    boolean dealsWithMcu();

    boolean dealsWithContext();

    boolean dealsWithToolchain();

    boolean dealsWithComponent();
}
