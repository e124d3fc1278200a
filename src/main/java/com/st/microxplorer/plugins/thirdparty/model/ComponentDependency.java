/*
 * Dependency node for one evaluated condition item that components can satisfy; it turns the
 * item's internal and external matchings into DependencySolution entries. It counts as verified as
 * soon as any matching component is selected.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ComponentDependency implements GenericDependency {

    private final EvaluatedConditionItem test;
    private final List<DependencySolution> solutions;
    private DependencySolutionType solutionType = DependencySolutionType.NONE;

    public ComponentDependency(EvaluatedConditionItem test) {
        super();
        this.test = test;
        // Internal solutions come first, then external ones; each part keeps its set's own
        // iteration order.
        this.solutions = getSolutions(test.getInternalMatchings(), true);
        this.solutions.addAll(getSolutions(test.getExternalMatchings(), false));
    }

    public DependencySolutionType getSolutionType() {
        return solutionType;
    }

    public String toHtmlString() {
        return test.toHtmlString();
    }

    @Override
    public boolean isVerified() {
        // With no matchings the loop never runs, and the dependency is reported unverified.
        for (DependencySolution solution : solutions) {
            ModelComponent component = solution.getComponent();
            if (component.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, even when there are no solutions.
        return false;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DependencySolution> getSolutions() {
        return solutions;
    }

    private List<DependencySolution> getSolutions(Set<ModelComponent> matchings, boolean internal) {
        List<DependencySolution> solutionList = new ArrayList<>();
        for (ModelComponent component : matchings) {
            solutionList.add(new DependencySolution(component, internal));
        }
        return solutionList;
    }

}
