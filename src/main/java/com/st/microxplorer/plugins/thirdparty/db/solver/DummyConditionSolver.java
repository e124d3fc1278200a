/*
 * Solver with no conditions: lookups return null or UNKNOWN, and the build, update and clear
 * methods do nothing. Each copy is a fresh empty instance.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

public class DummyConditionSolver implements ConditionSolverInterface {

    /**
     * Whatever the ID, including the empty one that ConditionSolver treats as verified, component
     * and toolchain checks fail while device and context checks pass.
     */
    @Override
    public boolean isVerified(String conditionId) {
        return false;
    }

    @Override
    public boolean isVerified(String conditionId, DeviceEvaluator mcu) {
        return true;
    }

    @Override
    public boolean isVerified(String conditionId, Context context) {
        return true;
    }

    @Override
    public boolean isVerified(String conditionId, Toolchain toolchain) {
        return false;
    }

    @Override
    public void buildInternalMatchings(List<ModelComponent> modelComponents) {

    }

    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents) {

    }

    @Override
    public EvaluatedCondition getCondition(String condition) {
        return null;
    }

    @Override
    public DependencyStatus getDependencyStatus(String condition) {
        return DependencyStatus.UNKNOWN;
    }

    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions) {

    }

    @Override
    public void clearMatchingComponents() {

    }

    @Override
    public ConditionSolverInterface getNewInstance() {
        return new DummyConditionSolver();
    }
}
