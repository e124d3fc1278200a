/*
 * Recursive dependency node for an evaluated condition: its required, accepted and denied items
 * each become child nodes, and nested conditions become further ConditionDependency nodes. An
 * id-only instance carries no condition and no children, and it counts as verified.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionDependency implements GenericDependency {

    private final String id;
    private final EvaluatedCondition condition;
    private final List<GenericDependency> acceptedList;
    private final List<GenericDependency> requiredList;
    private final List<GenericDependency> deniedList;

    public ConditionDependency(EvaluatedCondition condition) {
        super();
        this.condition = condition;
        this.id = condition.getId();
        this.requiredList = buildList(condition.getRequiredItems());
        this.acceptedList = buildList(condition.getAcceptedItems());
        this.deniedList = buildList(condition.getDeniedItems());
    }

    public ConditionDependency(String conditionId) {
        this.id = conditionId;
        this.condition = null;
        // These are immutable empty lists, so callers must not add to them.
        this.acceptedList = Collections.emptyList();
        this.requiredList = Collections.emptyList();
        this.deniedList = Collections.emptyList();
    }

    public String getId() {
        return id;
    }

    public List<GenericDependency> getRequiredList() {
        return requiredList;
    }

    public List<GenericDependency> getAcceptedList() {
        return acceptedList;
    }

    public List<GenericDependency> getDeniedList() {
        return deniedList;
    }

    @Override
    public boolean isEmpty() {
        // Denied items are not considered, so a condition with only denied items is reported
        // empty.
        return requiredList.isEmpty() && acceptedList.isEmpty();
    }

    @Override
    public boolean isVerified() {
        // Without a condition (the id-only constructor) the node counts as verified; otherwise the
        // condition is evaluated in the TOP context.
        return null == condition || condition.isVerified(EvaluationContext.TOP);
    }

    private static List<GenericDependency> buildList(List<EvaluatedConditionItem> items) {
        List<GenericDependency> list = new ArrayList<>(items.size());
        for (EvaluatedConditionItem test : items) {
            addItemToList(test, list);
        }
        return list;
    }

    /**
     * Classification order matters: a nested condition is checked first, then peripherals, then
     * devices, and anything else becomes a ComponentDependency. The cast requires an item with
     * hasCondition true to be an EvaluatedConditionConditionItem.
     */
    private static void addItemToList(EvaluatedConditionItem test, List<GenericDependency> list) {
        if (test.hasCondition()) {
            list.add(new ConditionDependency(((EvaluatedConditionConditionItem) test).getCondition()));
        } else if (test.dealsWithPeripherals()) {
            list.add(new PeripheralDependency(test));
        } else if (test.dealsWithDevices()) {
            list.add(new DeviceDependency(test));
        } else {
            list.add(new ComponentDependency(test));
        }
    }

}
