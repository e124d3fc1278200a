/*
 * Refers to another condition by id and forwards evaluation to it. resolveOtherConditions must run
 * first. It looks up the id, stores either the found condition or the shared
 * DummyEvaluatedCondition, and sets hasCondition to match. The device, mcu context and toolchain
 * checks pass when no condition was found; otherwise they copy the target's dependency status
 * after each call. getDependencyStatus then lets an entry in the map of previously changed
 * conditions override that stored status.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

public class EvaluatedConditionConditionItem extends EvaluatedConditionItem {

	private final String conditionId;
	/**
	 * True only when resolveOtherConditions found the id in the map.
	 */
	private boolean hasCondition;
	private EvaluatedCondition condition;
	/**
	 * Last known status of the referenced condition; it starts as UNKNOWN.
	 */
	private DependencyStatus status;

	public EvaluatedConditionConditionItem(String conditionId) {
		this.conditionId = conditionId;
		this.hasCondition = false;
		this.status = DependencyStatus.UNKNOWN;
	}

	/**
	 * The copy keeps the id and hasCondition but not the condition object, and resets status to
	 * UNKNOWN. resolveOtherConditions must run on it before any forwarding call.
	 */
	private EvaluatedConditionConditionItem(final EvaluatedConditionConditionItem origin) {
	    this.conditionId = origin.conditionId;
	    this.hasCondition = origin.hasCondition;
	    this.status = DependencyStatus.UNKNOWN;
	}

	@Override
	public boolean isVerified(EvaluationContext context) {
		// Unlike the other overloads, this one forwards even when only the dummy is stored, and
		// the dummy answers false.
		return condition.isVerified(context);
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
		// Starts true so that a missing reference does not block the check.
		boolean result = true;
		if (hasCondition) {
			result = condition.isVerified(mcu, context);
			status = condition.getDependencyStatus();
		}
		return result;
	}

	@Override
	public boolean isVerified(Context context, EvaluationContext evalContext) {
		boolean result = true;
		if (hasCondition) {
			result = condition.isVerified(context, evalContext);
			status = condition.getDependencyStatus();
		}
		return result;
	}

	@Override
	public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
		boolean result = true;
		if (hasCondition) {
			result = condition.isVerified(toolchain, context);
			status = condition.getDependencyStatus();
		}
		return result;
	}

	@Override
	public boolean isPertinentFor(TestChecker checker) {
		// Only the referenced condition's validity matters; the checker itself is not consulted.
		return condition.isValid();
	}

	@Override
	public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
		// A missing id falls back to the shared dummy, so later forwarding calls always have a
		// target.
		this.condition = evaluatedConditions.get(conditionId);
		if (this.condition == null) {
			this.condition = DummyEvaluatedCondition.getInstance();
			this.hasCondition = false;
		}
		else {
			this.hasCondition = true;
		}
	}

	@Override
	public boolean dealsWithComponents() {
		// The null guard makes this report false before resolveOtherConditions has run.
		return condition != null && condition.dealsWithComponents();
	}

	@Override
	public boolean hasCondition() {
		return hasCondition;
	}

	public EvaluatedCondition getCondition() {
		return condition;
	}

	@Override
	public void buildInternalMatchings(List<ModelComponent> modelComponents) {
		condition.buildInternalMatchings(modelComponents);
	}

	@Override
	public void buildExternalMatchings(List<ModelComponent> modelComponents) {
		condition.buildExternalMatchings(modelComponents);
	}

	@Override
	public String toString() {
		return String.format("condition='%s'", conditionId);
	}

	@Override
	public String toHtmlString() {
		return String.format("condition <b>%s</b>", conditionId);
	}

	@Override
	public String toDebugString() {
		return condition.toString();
	}

	public void setUsed() {
		condition.setUsed();
	}

	@Override
	public boolean hasSolution() {
		return condition.hasSolution();
	}

	@Override
	protected DependencyStatus getDependencyStatus(final Map<String, DependencyStatus> conditionsPreviouslyChanged) {
		// For example, with the map {"A": OK} and conditionId "A", status becomes OK and is kept
		// for later calls; for other ids, the last stored status is returned.
		if (conditionsPreviouslyChanged.containsKey(this.conditionId)) {
			this.status = conditionsPreviouslyChanged.get(this.conditionId);
		}
		return status;
	}

	@Override
	protected EvaluatedConditionItem getNewInstance() {
		return new EvaluatedConditionConditionItem(this);
	}
	
}
