/*
 * Wraps a list of parsed conditions into evaluated conditions keyed by ID, links them to each
 * other, and answers whether a condition ID holds against the components, a device, a context or a
 * toolchain. Conditions without sub-conditions go in one list and those with sub-conditions in
 * another, so status updates settle the simple ones first and then spread through the nested ones
 * in rounds. buildExternalMatchings reads the used flags that buildInternalMatchings sets, so
 * external matching follows the internal pass. getNewInstance builds a solver holding a new
 * instance of each condition, with references re-pointed through a map of those new instances.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.RealEvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Resolve dependencies using condition
 */
public class ConditionSolver implements ConditionSolverInterface {
    private static final Logger LOGGER = LogManager.getLogger(ConditionSolver.class);
    /**
     * Every known condition by ID; both category lists hold the same objects, and each condition
     * gets this map to look up the conditions it refers to.
     */
    final Map<String, EvaluatedCondition> evaluatedConditions;
    /**
     * Conditions with no sub-condition; updateDependencyStatus runs each of these once, before any
     * complex one.
     */
    private List<EvaluatedCondition> simpleConditions;
    /**
     * Conditions with sub-conditions; their status depends on other conditions, so they are re-run
     * in rounds.
     */
    private List<EvaluatedCondition> complexConditions;

    /**
     * Two passes: every condition must be in the map before any resolves its references, because a
     * condition may name one that comes later in the list. With duplicate IDs, the last condition
     * put under that ID wins.
     */
    public ConditionSolver(List<Condition> conditions) {
        evaluatedConditions = new HashMap<>(conditions.size());
        simpleConditions = new ArrayList<>(conditions.size());
        complexConditions = new ArrayList<>(conditions.size());
        for (Condition condition: conditions) {
            EvaluatedCondition evaluatedCondition = new RealEvaluatedCondition(condition);
            evaluatedConditions.put(evaluatedCondition.getId(), evaluatedCondition);
        }

        // hasSubCondition is read only after resolveOtherConditions, so the split sees the
        // resolved state.
        for (EvaluatedCondition evaluatedCondition : evaluatedConditions.values()) {
            evaluatedCondition.resolveOtherConditions(evaluatedConditions);
            if (evaluatedCondition.hasSubCondition()) {
                complexConditions.add(evaluatedCondition);
            } else {
                simpleConditions.add(evaluatedCondition);
            }
        }
    }

    /**
     * Used by getNewInstance. The map starts with the origin's entries, and each value is then
     * replaced by the result of getNewInstance.
     */
    private ConditionSolver(ConditionSolver origin) {
        evaluatedConditions = new HashMap<>(origin.evaluatedConditions);
        simpleConditions = new ArrayList<>(origin.simpleConditions.size());
        complexConditions = new ArrayList<>(origin.complexConditions.size());

        // Create a first instance
        for (Map.Entry<String, EvaluatedCondition> entry: origin.evaluatedConditions.entrySet()) {
            // Same key as the origin entry, so this overwrites rather than adds and the map size
            // stays the same.
            evaluatedConditions.put(entry.getKey(), entry.getValue().getNewInstance());
        }

        // Update references
        for (EvaluatedCondition evaluatedCondition : evaluatedConditions.values()) {
            // Runs only once every new instance is in the map, so references are looked up among
            // new instances and not the origin's.
            evaluatedCondition.updateConditionReferences(evaluatedConditions);
        }

        // Keeps the origin's order and membership, but looks each entry up by ID so the lists hold
        // the new instances.
        for (EvaluatedCondition condition: origin.simpleConditions) {
            simpleConditions.add(evaluatedConditions.get(condition.getId()));
        }
        for (EvaluatedCondition condition: origin.complexConditions) {
            complexConditions.add(evaluatedConditions.get(condition.getId()));
        }
    }

    /**
     * An empty ID means no condition and counts as verified; an ID missing from the map counts as
     * not verified instead of failing.
     */
    @Override
    public boolean isVerified(String conditionId) {
        boolean result;
        if (conditionId.isEmpty()) {
            result = true;
        } else {
            if (evaluatedConditions.containsKey(conditionId)) {
                // If no context is set (e.g. when viewing the tree), we consider only existant components
                result = evaluatedConditions.get(conditionId).isVerified(EvaluationContext.TOP);
            } else {
                result = false;
            }
        }
        LOGGER.debug(String.format("'%s' [components] = %s", conditionId, result));
        return result;
    }

    /**
     * Same empty and unknown rules; the debug line calls mcu.getName() on every path, so mcu must
     * not be null.
     */
    @Override
    /**
     * Condition verification (with mcu)
     * Incompatibility is tested with accept context
     */
    public boolean isVerified(String conditionId, DeviceEvaluator mcu) {
        boolean result;
        if (conditionId.isEmpty()) {
            result = true;
        } else {
            if (evaluatedConditions.containsKey(conditionId)) {
                result = evaluatedConditions.get(conditionId).isVerified(mcu, EvaluationContext.TOP);
            } else {
                result = false;
            }
        }
        LOGGER.debug(String.format("'%s' [mcu: %s] = %s", conditionId, mcu.getName(), result));
        return result;
    }

    /**
     * Same rules as the other overloads; context.getName() is called for logging even when the ID
     * is empty.
     */
    @Override
    /**
     * Condition verification (with context)
     * Incompatibility is tested with accept context
     */
    public boolean isVerified(String conditionId, Context context) {
        boolean result;
        if (conditionId.isEmpty()) {
            result = true;
        } else {
            if (evaluatedConditions.containsKey(conditionId)) {
                result = evaluatedConditions.get(conditionId).isVerified(context, EvaluationContext.TOP);
            } else {
                result = false;
            }
        }
        LOGGER.debug(String.format("'%s' [context: %s] = %s", conditionId, context.getName(), result));
        return result;
    }

    /**
     * Same rules; toolchain.toString() is called for logging on every path.
     */
    @Override
    /**
     * Condition verification (with toolchain)
     * Incompatibility is tested with accept context
     */
    public boolean isVerified(String conditionId, Toolchain toolchain) {
        boolean result;
        if (conditionId.isEmpty()) {
            result = true;
        } else {
            if (evaluatedConditions.containsKey(conditionId)) {
                result = evaluatedConditions.get(conditionId).isVerified(toolchain, EvaluationContext.TOP);
            } else {
                result = false;
            }
        }
        LOGGER.debug(String.format("'%s' [toolchain: %s] = %s", conditionId, toolchain.toString(), result));
        return result;
    }

    /**
     * Flags each condition that a component names, warns on names with no condition, then lets
     * every condition link itself to the components; the counts before and after show how the map
     * changed.
     */
    @Override
    public void buildInternalMatchings(List<ModelComponent> modelComponents) {
        LOGGER.debug(String.format("Contains %d conditions", evaluatedConditions.size()));

        // Mark conditions used by a component
        for (ModelComponent component: modelComponents) {
            String id = component.getCondition();
            // A component with an empty condition ID has no condition and is skipped without a
            // warning.
            if (!id.isEmpty()) {
                if (evaluatedConditions.containsKey(id)) {
                    evaluatedConditions.get(id).setUsed();
                } else {
                    LOGGER.warn(String.format("Component '%s' use an undefined condition '%s'", component.toString(), id));
                }
            }
        }

        // Iterate over a copy, the map may change while building matchings
        for (EvaluatedCondition evaluatedCondition: new ArrayList<>(evaluatedConditions.values())) {
            evaluatedCondition.buildInternalMatchings(modelComponents);
        }
        LOGGER.debug(String.format("Remains %d conditions", evaluatedConditions.size()));
    }

    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents) {
        // Only conditions used by a component are matched
        for (EvaluatedCondition evaluatedCondition: evaluatedConditions.values()) {
            if (evaluatedCondition.isUsed()) {
                evaluatedCondition.buildExternalMatchings(externalComponents);
            }
        }
    }


    /**
     * Returns null for an unknown ID, unlike the lookups here that fall back to false or UNKNOWN.
     */
    @Override
    public EvaluatedCondition getCondition(String condition) {
        return evaluatedConditions.get(condition);
    }

    /**
     * Unknown IDs report UNKNOWN rather than failing.
     */
    @Override
    public DependencyStatus getDependencyStatus(String condition) {
        DependencyStatus status;
        if (evaluatedConditions.containsKey(condition)) {
            status = evaluatedConditions.get(condition).getDependencyStatus();
        } else {
            status = DependencyStatus.UNKNOWN;
        }
        return status;
    }

    /**
     * Records in changedConditions every condition whose status moved after one component changed.
     * Example: if simple A changes, round one may change complex B that uses A, round two may
     * change C that uses B, and round three changes nothing, which ends the loop. The do-while
     * runs at least one round even when no simple condition changed, so complex conditions still
     * see modifiedComponent.
     */
    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions) {

        // Start by updating standalone conditions
        Map<String, DependencyStatus> standaloneConditionsChanged = new HashMap<>();
        for (EvaluatedCondition condition: simpleConditions) {
            condition.updateDependencyStatus(modifiedComponent, standaloneConditionsChanged);
        }
        changedConditions.putAll(standaloneConditionsChanged);

        // Propagate changes through complex conditions until nothing changes
        Map<String, DependencyStatus> conditionsPreviouslyChanged = standaloneConditionsChanged;
        Map<String, DependencyStatus> conditionsJustChanged;
        do {
            // A fresh map each round, so a change is fed only to the next round and not back into
            // the round that made it.
            conditionsJustChanged = new HashMap<>();
            for (EvaluatedCondition condition : complexConditions) {
                condition.updateDependencyStatus(modifiedComponent, conditionsPreviouslyChanged, conditionsJustChanged);
            }
            if (!conditionsJustChanged.isEmpty()) {
                changedConditions.putAll(conditionsJustChanged);
            }
            conditionsPreviouslyChanged = conditionsJustChanged;
        } while(!conditionsPreviouslyChanged.isEmpty());
    }

    @Override
    public void clearMatchingComponents() {
        for (EvaluatedCondition condition: evaluatedConditions.values()) {
            condition.clearMatchingComponents();
        }
    }

    @Override
    public ConditionSolverInterface getNewInstance() {
        return new ConditionSolver(this);
    }
}
