/*
 * Decides whether a pack condition holds and tracks a dependency status for it, using three lists
 * of condition items (accept, require, deny) built from a parsed Condition. Items that point at
 * other conditions are linked through resolveOtherConditions or updateConditionReferences.
 * buildInternalMatchings and buildExternalMatchings attach model components to the items and then
 * recompute the status. Each isVerified overload wraps its target (project, MCU, context or
 * toolchain) in a TestChecker and checks the deny, require and accept lists in that order. Status
 * recomputation folds the item statuses and records a changed status under this condition's id in
 * a caller-supplied map. getNewInstance gives a copy with fresh items and the status reset to
 * UNKNOWN.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ContextChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ProjectChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ToolchainChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RealEvaluatedCondition implements EvaluatedCondition {

    private static final Logger LOGGER = LogManager.getLogger(RealEvaluatedCondition.class);

    /**
     * Format arguments are the condition id, a label for the kind of target and the target's name.
     */
    private static final String DEBUG_MESSAGE1 = "Verifying condition '%s' for %s %s";

    private final String id;
    /**
     * Items of which at least one pertinent item must match, unless none of them is pertinent to
     * the current checker.
     */
    private final List<EvaluatedConditionItem> acceptList;
    /**
     * Items that must all match when they are pertinent to the current checker.
     */
    private final List<EvaluatedConditionItem> requireList;
    /**
     * Items of which no pertinent item may match.
     */
    private final List<EvaluatedConditionItem> denyList;

    /**
     * Computed only in checkDealsWithComponents, which runs at the start of
     * buildExternalMatchings, so it stays false until that call; once true it is never reset.
     */
    private boolean dealsWithComponents;
    /**
     * Set while the lists are built in the constructor, from every item the builder returns,
     * including items then rejected by isValid.
     */
    private boolean dealsWithDevices;
    private boolean used;
    /**
     * Starts as UNKNOWN and is changed only by updateDependencyStatus, which also reports each
     * change.
     */
    private DependencyStatus status;
    /**
     * Set by resolveOtherConditions when any item holds a condition after resolution.
     */
    private boolean hasSubCondition;

    public RealEvaluatedCondition(Condition condition) {
        this.id = condition.getId();
        this.acceptList = createEvaluatedTestList(condition.getAcceptList());
        this.requireList = createEvaluatedTestList(condition.getRequireList());
        this.denyList = createEvaluatedTestList(condition.getDenyList());
        // Assigned after the three lists, because createEvaluatedTestList has already set
        // dealsWithDevices by this point.
        this.status = DependencyStatus.UNKNOWN;
    }

    /**
     * The flags are copied, but the status restarts at UNKNOWN and each item is replaced by its
     * own getNewInstance result, so the copy shares no item objects with the original.
     */
    private RealEvaluatedCondition(RealEvaluatedCondition origin) {
        this.id = origin.id;
        this.dealsWithComponents = origin.dealsWithComponents;
        this.dealsWithDevices = origin.dealsWithDevices;
        this.used = origin.used;
        this.status = DependencyStatus.UNKNOWN;
        this.hasSubCondition = origin.hasSubCondition;
        this.acceptList = getNewInstanceList(origin.acceptList);
        this.requireList = getNewInstanceList(origin.requireList);
        this.denyList = getNewInstanceList(origin.denyList);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
        resolveOtherConditions(evaluatedConditions, acceptList);
        resolveOtherConditions(evaluatedConditions, requireList);
        resolveOtherConditions(evaluatedConditions, denyList);
    }

    /**
     * Always true for this implementation; items that could not be built were dropped during
     * construction.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isVerified() {
        return isVerified(EvaluationContext.TOP);
    }

    @Override
    public boolean isVerified(EvaluationContext context) {
        // The evaluation context argument is not used; the condition is always checked against a
        // new ProjectChecker.
        return isVerified(new ProjectChecker());
    }

    @Override
    public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, id, "MCU", mcu.getName()));
        return isVerified(new McuChecker(mcu));
    }

    @Override
    public boolean isVerified(Context context, EvaluationContext evalContext) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, id, "context", context.getName()));
        return isVerified(new ContextChecker(context));
    }

    @Override
    public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, id, "toolchain", toolchain.getName()));
        return isVerified(new ToolchainChecker(toolchain));
    }

    @Override
    public void buildInternalMatchings(List<ModelComponent> modelComponents) {
        buildInternalMatchings(modelComponents, acceptList);
        buildInternalMatchings(modelComponents, requireList);
        buildInternalMatchings(modelComponents, denyList);
        // Recomputes the status now that the items have components; the changes map built inside
        // is discarded, so only the status field is updated.
        updateDependencyStatus();
    }

    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents) {
        // Must run before the matchings so that dealsWithComponents is set for this condition.
        checkDealsWithComponents();
        buildExternalMatchings(externalComponents, acceptList);
        buildExternalMatchings(externalComponents, requireList);
        buildExternalMatchings(externalComponents, denyList);
        updateDependencyStatus();
    }

    @Override
    public List<EvaluatedConditionItem> getRequiredItems() {
        // Returns the live list, not a copy, so changes made by callers affect later evaluation.
        return requireList;
    }

    @Override
    public List<EvaluatedConditionItem> getAcceptedItems() {
        return acceptList;
    }

    @Override
    public List<EvaluatedConditionItem> getDeniedItems() {
        return denyList;
    }

    @Override
    public boolean dealsWithComponents() {
        return dealsWithComponents;
    }

    @Override
    public boolean dealsWithDevices() {
        return dealsWithDevices;
    }

    @Override
    public void setUsed() {
        // Marks this condition and, one level down, each item that refers to another condition;
        // that item's own setUsed handles any deeper marking.
        used = true;
        setUsed(acceptList);
        setUsed(requireList);
        setUsed(denyList);
    }

    private void setUsed(List<EvaluatedConditionItem> list) {
        for (EvaluatedConditionItem item : list) {
            // The cast relies on every item with hasCondition true being an
            // EvaluatedConditionConditionItem.
            if (item.hasCondition()) {
                ((EvaluatedConditionConditionItem) item).setUsed();
            }
        }
    }

    @Override
    public boolean isUsed() {
        return used;
    }

    @Override
    public boolean hasSubCondition() {
        return hasSubCondition;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public DependencyStatus getDependencyStatus() {
        return status;
    }

    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions) {
        // With no earlier changes to take into account, items are evaluated using only their own
        // state.
        updateDependencyStatus(modifiedComponent, Collections.emptyMap(), changedConditions);
    }

    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent,
                                       Map<String, DependencyStatus> conditionsPreviouslyChanged,
                                       Map<String, DependencyStatus> conditionsJustChanged) {

        // Stages that are skipped keep UNKNOWN, which is what the trace line then shows for them.
        DependencyStatus requireStatus = DependencyStatus.UNKNOWN;
        DependencyStatus acceptStatus = DependencyStatus.UNKNOWN;

        DependencyStatus newStatus;
        // Deny is evaluated first and a KO stops there; otherwise require is evaluated and a KO
        // stops there; otherwise the result is the worst of the require and accept statuses, so an
        // OK or NO_DEPENDENCY deny status never appears in the final value.
        DependencyStatus denyStatus = newStatus = getDependencyStatusFromDenyList(conditionsPreviouslyChanged);
        if (!DependencyStatus.KO.equals(newStatus)) {
            requireStatus = newStatus = getDependencyStatusFromRequireList(conditionsPreviouslyChanged);
            if (!DependencyStatus.KO.equals(newStatus)) {
                acceptStatus = getDependencyStatusFromAcceptList(conditionsPreviouslyChanged);
                newStatus = DependencyStatus.getWorst(requireStatus, acceptStatus);
            }
        }

        // The change map is written only when the status actually changes, so callers can use it
        // to find which conditions need updating next.
        if (newStatus != status) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(String.format("id=%s, status=%s, deny=%s, required=%s, accepted=%s", id, newStatus, denyStatus, requireStatus, acceptStatus));
            }
            status = newStatus;
            // conditionsJustChanged must be mutable; the private overload passes a new HashMap for
            // this reason.
            conditionsJustChanged.put(id, status);
        }
    }

    @Override
    public void clearMatchingComponents() {
        clearMatchingComponents(acceptList);
        clearMatchingComponents(requireList);
        clearMatchingComponents(denyList);
    }

    @Override
    public boolean hasSolution() {
        // this condition has a solution if all requirements have a solution
        for (EvaluatedConditionItem item : requireList) {
            if (!item.hasSolution()) {
                return false;
            }
        }
        // this condition has a solution if there is an accept that has a solution
        for (EvaluatedConditionItem item : acceptList) {
            if (item.hasSolution()) {
                return true;
            }
        }
        // this condition has a solution if there are no accepts
        return acceptList.isEmpty();
    }

    private void updateDependencyStatus() {
        // Uses a null component, an empty map of earlier changes and a new map that is then
        // discarded, so only the status field changes.
        updateDependencyStatus(null, Collections.emptyMap(), new HashMap<>());
    }

    /**
     * An empty list gives NO_DEPENDENCY; otherwise the item statuses are folded with getBest,
     * starting from UNKNOWN.
     */
    private DependencyStatus getDependencyStatusFromAcceptList(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
        if (acceptList.isEmpty()) {
            return DependencyStatus.NO_DEPENDENCY;
        } else {
            DependencyStatus acceptStatus = DependencyStatus.UNKNOWN;
            for (EvaluatedConditionItem item : acceptList) {
                acceptStatus = DependencyStatus.getBest(acceptStatus, item.getDependencyStatus(conditionsPreviouslyChanged));
            }
            return acceptStatus;
        }
    }

    /**
     * An empty list gives NO_DEPENDENCY; otherwise the item statuses are folded with getWorst,
     * starting from OK, so every required item counts.
     */
    private DependencyStatus getDependencyStatusFromRequireList(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
        if (requireList.isEmpty()) {
            return DependencyStatus.NO_DEPENDENCY;
        } else {
            DependencyStatus requireStatus = DependencyStatus.OK;
            for (EvaluatedConditionItem item : requireList) {
                requireStatus = DependencyStatus.getWorst(requireStatus, item.getDependencyStatus(conditionsPreviouslyChanged));
            }
            return requireStatus;
        }
    }

    /**
     * The result is inverted: a denied item reaching OK makes the condition KO. For example, items
     * UNKNOWN then OK return KO at the second item, while items that never fold to OK give OK.
     */
    private DependencyStatus getDependencyStatusFromDenyList(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
        if (denyList.isEmpty()) {
            return DependencyStatus.NO_DEPENDENCY;
        } else {
            DependencyStatus denyStatus = DependencyStatus.UNKNOWN;
            for (EvaluatedConditionItem item : denyList) {
                denyStatus = DependencyStatus.getBest(denyStatus, item.getDependencyStatus(conditionsPreviouslyChanged));
                // Returns as soon as the running best reaches OK, so later items are not
                // evaluated.
                if (DependencyStatus.OK.equals(denyStatus)) {
                    return DependencyStatus.KO;
                }
            }
            return DependencyStatus.OK;
        }
    }

    /**
     * An empty list is skipped, and the first list that fails stops the later checks; the status
     * is recomputed after every verification as a side effect.
     */
    private boolean isVerified(TestChecker checker) {
        boolean verified = true;
        if (!denyList.isEmpty() && !checkDenyList(checker)) {
            verified = false;
        } else if (!requireList.isEmpty() && !checkRequireList(checker)) {
            verified = false;
        } else if (!acceptList.isEmpty() && !checkAcceptList(checker)) {
            verified = false;
        }
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(id + " = " + verified);
        }
        updateDependencyStatus();
        return verified;
    }

    private boolean checkDenyList(TestChecker checker) {
        for (EvaluatedConditionItem test : denyList) {
            // Only items pertinent to this checker are tested, and a single pertinent match is
            // enough to reject.
            if (test.isPertinentFor(checker) && checker.testMatches(test, EvaluationContext.DENY)) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("denied match: " + test.toString());
                }
                return false;
            }
        }
        return true;
    }

    private boolean checkRequireList(TestChecker checker) {
        for (EvaluatedConditionItem test : requireList) {
            // A pertinent required item that does not match fails the whole list; items that are
            // not pertinent are ignored.
            if (test.isPertinentFor(checker) && !checker.testMatches(test, EvaluationContext.REQUIRE)) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("required missing: " + test.toString());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Passes on the first pertinent match; if no accept item is pertinent to this checker, the
     * list places no constraint on it and passes.
     */
    private boolean checkAcceptList(TestChecker checker) {
        boolean hasPertinentAccepts = false;
        for (EvaluatedConditionItem test : acceptList) {
            if (test.isPertinentFor(checker)) {
                hasPertinentAccepts = true;
                if (checker.testMatches(test, EvaluationContext.ACCEPT)) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("accept matched: " + test.toString());
                    }
                    return true;
                }
            }
        }
        if (hasPertinentAccepts) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("no accept matched");
            }
            return false;
        } else {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("no pertinent accept found");
            }
            return true;
        }
    }

    /**
     * Looks only at the accept and require lists; deny items do not set the flag.
     */
    private void checkDealsWithComponents() {
        for (EvaluatedConditionItem item : acceptList) {
            if (item.dealsWithComponents()) {
                dealsWithComponents = true;
            }
        }
        for (EvaluatedConditionItem item : requireList) {
            if (item.dealsWithComponents()) {
                dealsWithComponents = true;
            }
        }
    }

    /**
     * The builder throws CompositeConditionException for these tests, which is logged and the test
     * dropped; items failing isValid are also dropped, but their dealsWithDevices still counts.
     */
    private List<EvaluatedConditionItem> createEvaluatedTestList(List<Test> tests) {
        List<EvaluatedConditionItem> evaluatedTests = new ArrayList<>();
        // a test that is a composition of conditions with operands 'AND' or 'OR'
        // is not supported and is skipped
        for (Test test : tests) {
            try {
                EvaluatedConditionItem item = new EvaluatedConditionItemBuilder(test).build();
                if (item.isValid()) {
                    evaluatedTests.add(item);
                }
                if (item.dealsWithDevices()) {
                    dealsWithDevices = true;
                }
            } catch (EvaluatedConditionItemBuilder.CompositeConditionException e) {
                LOGGER.error("Found unsupported composite condition: " + e.getMessage());
            }
        }
        return evaluatedTests;
    }

    /**
     * Each item is resolved before hasCondition is read, so the flag reflects the linked state.
     */
    private void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.resolveOtherConditions(evaluatedConditions);
            if (test.hasCondition()) {
                hasSubCondition = true;
            }
        }
    }

    private static void buildInternalMatchings(List<ModelComponent> modelComponents, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.buildInternalMatchings(modelComponents);
        }
    }

    private static void buildExternalMatchings(List<ModelComponent> modelComponents, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.buildExternalMatchings(modelComponents);
        }
    }

    private static void clearMatchingComponents(List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.clearMatchingComponents();
        }
    }

    /**
     * Presized to the origin's size; the item order is kept so that the copy evaluates in the same
     * order.
     */
    private static List<EvaluatedConditionItem> getNewInstanceList(List<EvaluatedConditionItem> origin) {
        List<EvaluatedConditionItem> newList = new ArrayList<>(origin.size());
        for (EvaluatedConditionItem item : origin) {
            newList.add(item.getNewInstance());
        }
        return newList;
    }

    @Override
    public EvaluatedCondition getNewInstance() {
        return new RealEvaluatedCondition(this);
    }

    @Override
    public void updateConditionReferences(Map<String, EvaluatedCondition> evaluatedConditions) {
        updateConditionReferences(evaluatedConditions, acceptList);
        updateConditionReferences(evaluatedConditions, requireList);
        updateConditionReferences(evaluatedConditions, denyList);
    }

    private static void updateConditionReferences(Map<String, EvaluatedCondition> evaluatedConditions, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.resolveOtherConditions(evaluatedConditions);
        }
    }
}
