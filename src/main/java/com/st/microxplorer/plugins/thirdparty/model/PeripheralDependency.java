/*
 * Wraps an evaluated condition item that tests for a peripheral. It exposes the peripheral name
 * for display and one DependencySolution for each externally matching component. isVerified asks
 * the condition item at the TOP context on every call, while the solution list is built once in
 * the constructor.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionComponentItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Peripheral dependency element
 */
public class PeripheralDependency implements GenericDependency {

	private final EvaluatedConditionItem test;
	private final String peripheral;
	private final List<DependencySolution> solutions;

	/**
	 * Default constructor
	 * @param test
	 */
	public PeripheralDependency(EvaluatedConditionItem test) {
		this.test = test;
		// The cast requires the item to be an EvaluatedConditionComponentItem; any other item
		// throws ClassCastException during construction.
		this.peripheral = ((EvaluatedConditionComponentItem)test).getPeripheral();
		// Every solution is created with internal set to true.
		this.solutions = getSolutions(test.getExternalMatchings(), true);

	}

	public String toHtmlString() {
		return String.format("<html><b>%s</b> peripheral</html>", peripheral);
	}

	@Override
	public String toString() {
		return peripheral;
	}

	@Override
	public boolean isVerified() {
		return test.isVerified(EvaluationContext.TOP);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	public List<DependencySolution> getSolutions() {
		return solutions;
	}

	/**
	 * Wraps each matching component into a DependencySolution
	 * @param externalMatchings
	 * @param internal
	 */
	private List<DependencySolution> getSolutions(Set<ModelComponent> externalMatchings, boolean internal) {
		List<DependencySolution> dependencySolutions = new ArrayList<>();
		// Solutions follow the set's iteration order. An empty set gives an empty list.
		for(ModelComponent comp : externalMatchings) {
			dependencySolutions.add(new DependencySolution(comp, internal));
		}

		return dependencySolutions;
	}
}
