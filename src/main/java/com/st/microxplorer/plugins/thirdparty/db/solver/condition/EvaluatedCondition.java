/*
 * Declares what the solver can ask of a condition. It covers the id, linking to other conditions
 * by id, and checks against an evaluation context, a device, an mcu Context or a toolchain. It
 * also covers matching against model components, the required, accepted and denied items, and
 * dependency status.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

public interface EvaluatedCondition {

	String getId();

	/**
	 * Receives every evaluated condition keyed by id so that references to other conditions can be
	 * looked up in it.
	 */
	void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions);

	boolean isValid();

	boolean isVerified();

	boolean isVerified(EvaluationContext context);

	boolean isVerified(DeviceEvaluator mcu, EvaluationContext context);

	boolean isVerified(Context context, EvaluationContext evalContext);

	boolean isVerified(Toolchain toolchain, EvaluationContext context);

	boolean dealsWithComponents();

	boolean dealsWithDevices();

	/**
	 * Internal and external matchings are kept apart, so a status can tell which source satisfies
	 * the condition.
	 */
	void buildInternalMatchings(List<ModelComponent> modelComponents);

	void buildExternalMatchings(List<ModelComponent> modelComponents);

	List<EvaluatedConditionItem> getRequiredItems();

	List<EvaluatedConditionItem> getAcceptedItems();

	List<EvaluatedConditionItem> getDeniedItems();

	void setUsed();

	boolean isUsed();
	
	boolean hasSubCondition();
	
	DependencyStatus getDependencyStatus();

    void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions);

    /**
     * Takes the statuses changed earlier and those changed just now as separate maps.
     */
    void updateDependencyStatus(final ModelComponent modifiedComponent,
            final Map<String, DependencyStatus> conditionsPreviouslyChanged,
            final Map<String, DependencyStatus> conditionsJustChanged
            );
	
	void clearMatchingComponents();
	
	boolean hasSolution();
	
	/**
	 * DummyEvaluatedCondition returns itself here instead of building a new object.
	 */
	EvaluatedCondition getNewInstance();

	void updateConditionReferences(Map<String, EvaluatedCondition> evaluatedConditions);
	
}
