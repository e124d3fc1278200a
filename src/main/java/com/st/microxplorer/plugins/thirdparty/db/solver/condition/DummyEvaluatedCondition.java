/*
 * Stands in for a condition that has no real definition: one shared object answers every query
 * with false, UNKNOWN or an empty list, and ignores every update.
 * EvaluatedConditionConditionItem.resolveOtherConditions stores it when the referenced id is
 * absent from the map. Its forwarding calls, such as hasSolution or buildInternalMatchings,
 * therefore still reach an object rather than null. getInstance creates the object on its first
 * call and returns that same object afterwards, and getNewInstance also returns it, so copying
 * never makes a second one.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DummyEvaluatedCondition implements EvaluatedCondition {
	
	/**
	 * Holds the single shared object; it stays null until the first getInstance call.
	 */
	private static DummyEvaluatedCondition instance;
	
	private DummyEvaluatedCondition() {}

	@Override
	public String getId() {
		// Returns "?" because no condition definition stands behind this object.
		return "?";
	}

	@Override
	public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
		// nothing to do
	}

	@Override
	public boolean isValid() {
		// EvaluatedConditionConditionItem.isPertinentFor returns this value, so a reference to a
		// missing condition is never pertinent for any checker.
		return false;
	}

	@Override
	public boolean isVerified() {
		return false;
	}

	@Override
	public boolean isVerified(EvaluationContext context) {
		return false;
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
		return false;
	}

	@Override
	public boolean isVerified(Context context, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
		return false;
	}

	@Override
	public boolean dealsWithComponents() {
		return false;
	}
	
	@Override
	public boolean dealsWithDevices() {
		return false;
	}

	@Override
	public void buildInternalMatchings(List<ModelComponent> modelComponents) {
        // do nothing
	}

	@Override
	public void buildExternalMatchings(List<ModelComponent> externalComponents) {
        // also do nothing
	}

	@Override
	public List<EvaluatedConditionItem> getRequiredItems() {
		// Each list getter returns an empty list, so callers looping over items do nothing.
		return Collections.emptyList();
	}

	@Override
	public List<EvaluatedConditionItem> getAcceptedItems() {
		return Collections.emptyList();
	}

	@Override
	public List<EvaluatedConditionItem> getDeniedItems() {
		return Collections.emptyList();
	}

	@Override
	public void setUsed() {
		// this is just a dummy
	}

	@Override
	public boolean isUsed() {
		return false;
	}

	@Override
	public boolean hasSubCondition() {
		return false;
	}

	@Override
	public String toString() {
		return "dummy";
	}

	@Override
	public DependencyStatus getDependencyStatus() {
		// UNKNOWN because nothing is ever evaluated here, so there is no verdict to give.
		return DependencyStatus.UNKNOWN;
	}

	@Override
	public void updateDependencyStatus(ModelComponent modifiedComponent,
			Map<String, DependencyStatus> changedConditions) {
		// do nothing
	}

    @Override
    public void updateDependencyStatus(final ModelComponent modifiedComponent,
            final Map<String, DependencyStatus> conditionsPreviouslyChanged,
            final Map<String, DependencyStatus> conditionsJustChanged) {
        // do nothing
    }
	
	@Override
	public void clearMatchingComponents() {
		// do nothing
	}

	@Override
	public boolean hasSolution() {
		return false;
	}
	
	public static DummyEvaluatedCondition getInstance() {
		// Created lazily on the first call; later calls return the stored object.
		if (instance == null) {
			instance = new DummyEvaluatedCondition();
		}
		return instance;
	}

	@Override
	public EvaluatedCondition getNewInstance() {
		// Returns itself rather than a copy because the object holds no state that a copy would
		// need to reset.
		return this;
	}

	@Override
	public void updateConditionReferences(final Map<String, EvaluatedCondition> evaluatedConditions) {
		// nothing to do
	}

}
