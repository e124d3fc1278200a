package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

/**
 * Is able to use matchers in order to transform conditions into dependencies
 */
public interface ConditionSolverInterface {

    /**
     * Condition verification (with components)
     * @param conditionId Condition ID
     * @return true if all components in the matching of the condition are enabled
     */
    boolean isVerified(String conditionId);

    /**
     * Condition verification (with mcu)
     * Incompatibility is tested with accept context
     * @param conditionId Condition ID
     * @param mcu mcu to use with matcher
     * @return true if mcu match matchers from the condition AND if the condition is not incompatible with the current selected configuration
     */
    boolean isVerified(String conditionId, DeviceEvaluator mcu);

    /**
     * Condition verification (with context)
     * Incompatibility is tested with accept context
     * @param conditionId Condition ID
     * @param context context to use with matcher
     * @return true if the context match matchers directly from the condition AND if the condition is not incompatible with the current selected configuration
     */
    boolean isVerified(String conditionId, Context context);

    /**
     * Condition verification (with toolchain)
     * Incompatibility is tested with accept context
     * @param conditionId Condition ID
     * @param toolchain toolchain to use with matcher
     * @return true if the toolchain match matchers directly from the condition AND if the condition is not incompatible with the current selected configuration
     */
    boolean isVerified(String conditionId, Toolchain toolchain);

    /**
     * Build matching for all condition reachable by the top condition
     * @param modelComponents list of components to use to verify the conditions
     */
    void buildInternalMatchings(List<ModelComponent> modelComponents);

    /**
     * Build matching for all condition reachable by the top condition, between the condition and the new components
     * @param externalComponents list of components to use to verify the conditions with it
     */
    void buildExternalMatchings(List<ModelComponent> externalComponents);

    /**
     *
     * @param condition condition to use it
     * @return condition link to an ID
     */
    EvaluatedCondition getCondition(String condition);

    /**
     * Returns the status of the condition with this ID. Both implementations return UNKNOWN for an
     * unknown ID.
     */
    DependencyStatus getDependencyStatus(String topCondition);

    /**
     * Recomputes statuses after a component changes. Changed statuses are added to the caller's
     * map, which is not cleared first.
     */
    void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions);
    /**
     * Removes the matched components from every condition.
     */
    void clearMatchingComponents();

    /**
     * Returns a new solver of the same kind. For ConditionSolver this is a copy with its own
     * condition instances.
     */
    ConditionSolverInterface getNewInstance();
}
