/*
 * Serves as a placeholder condition item and exists as one shared object. Every check, the
 * pertinence test, isValid and hasSolution answer false, the status is UNKNOWN, and it prints as
 * "?". getInstance creates the object on its first call, and getNewInstance returns that same
 * object, so copying never makes a second one.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

public class EvaluatedConditionDummyItem extends EvaluatedConditionItem {
	
	private static EvaluatedConditionDummyItem instance;
	
	private EvaluatedConditionDummyItem() {}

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
	public boolean isPertinentFor(TestChecker checker) {
		// Never pertinent, so no checker takes this item into account.
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public static EvaluatedConditionDummyItem getInstance() {
		// Created lazily on the first call; later calls return the stored object.
		if (instance == null) {
			instance = new EvaluatedConditionDummyItem();
		}
		return instance;
	}

	@Override
	public String toString() {
		return "?";
	}

	@Override
	public String toHtmlString() {
		// Italic "?" for HTML display, matching the plain "?" of toString.
		return "<i>?</i>";
	}

	@Override
	public String toDebugString() {
		return "dummy";
	}

	@Override
	protected DependencyStatus getDependencyStatus(
			final Map<String, DependencyStatus> conditionsPreviouslyChanged) {
		return DependencyStatus.UNKNOWN;
	}

	@Override
	public boolean hasSolution() {
		return false;
	}

	@Override
	protected EvaluatedConditionItem getNewInstance() {
		// Returns itself because the object holds no evaluation state that a copy would need to
		// reset.
		return this;
	}

}
