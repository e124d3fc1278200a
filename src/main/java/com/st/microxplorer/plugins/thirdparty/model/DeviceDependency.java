/*
 * Dependency node for a condition item about devices; it delegates verification and HTML text to
 * the evaluated item.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class DeviceDependency implements GenericDependency {

    private final EvaluatedConditionItem test;

    public DeviceDependency(EvaluatedConditionItem test) {
        super();
        this.test = test;
    }

    public String toHtmlString() {
        return test.toHtmlString();
    }

    @Override
    public boolean isVerified() {
        // Evaluated in the TOP context; the node is never reported empty.
        return test.isVerified(EvaluationContext.TOP);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
