/*
 * Pairs a component with the root ConditionDependency describing what it needs: an evaluated
 * condition yields a full tree, and a bare condition id yields a root with no children.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;

public class ComponentDependencyTree {

    private final ModelComponent component;
    private final ConditionDependency root;

    public ComponentDependencyTree(ModelComponent component, EvaluatedCondition condition) {
        this.component = component;
        this.root = new ConditionDependency(condition);
    }

    public ComponentDependencyTree(ModelComponent component, String conditionId) {
        this.component = component;
        this.root = new ConditionDependency(conditionId);
    }

    public ConditionDependency getRoot() {
        return root;
    }

    public ModelComponent getComponent() {
        return component;
    }

    /**
     * True for the id-only root, whose lists are all empty.
     */
    public boolean isEmpty() {
        return root.isEmpty();
    }

}
