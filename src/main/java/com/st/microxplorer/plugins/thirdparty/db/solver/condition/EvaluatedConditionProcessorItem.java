/*
 * Checks a set of processor matchers against a project Context and keeps the outcome in a status
 * field. The device and evaluation-context overloads always report false. The Context overload
 * records OK only when every matcher matches and CONTEXT_INCOMPATIBLE otherwise. The toolchain
 * overload, hasSolution and getDependencyStatus then read that status, so the Context check must
 * run first for them to reflect the project; before it they see the initial OK.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ProcessorMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionProcessorItem extends EvaluatedConditionItem {
	
	private final Set<ProcessorMatcher> matchers;
	private DependencyStatus status;
	
	public EvaluatedConditionProcessorItem(Set<ProcessorMatcher> matchers) {
		this.matchers = matchers;
		this.status = DependencyStatus.OK;
	}
	
	/**
	 * Shares the origin's matcher set but starts again from OK, dropping any earlier result.
	 */
	public EvaluatedConditionProcessorItem(EvaluatedConditionProcessorItem origin) {
		this.matchers = origin.matchers;
		this.status = DependencyStatus.OK;
	}
	
	@Override
	public boolean isVerified(EvaluationContext evalContext) {
		return false;
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext evalContext) {
		return false;
	}

	/**
	 * Stops at the first failing matcher. An empty matcher set leaves the result true, so the
	 * status becomes OK. The return value is true in both cases, and the outcome is carried only
	 * by status.
	 */
	@Override
	public boolean isVerified(Context project, EvaluationContext evalContext) {
		boolean result = true;
		for(ProcessorMatcher matcher : matchers) {
			if(!matcher.matches(project, evalContext)) {
				result = false;
				break;
			}
		}
		status = result ? DependencyStatus.OK : DependencyStatus.CONTEXT_INCOMPATIBLE;
		return true;
	}

	@Override
	public boolean isVerified(Toolchain toolchain, EvaluationContext evalContext) {
		return DependencyStatus.OK.equals(status);
	}

	/**
	 * The item takes part only in checks whose checker deals with the project context.
	 */
	@Override
	public boolean isPertinentFor(TestChecker testChecker) {
		return testChecker.dealsWithContext();
	}
	
	@Override
	public String toString() {
		return EvaluatedConditionItem.buildString(matchers);
	}
	
	@Override
	public String toHtmlString() {
		return EvaluatedConditionItem.buildHtmlString(matchers);
	}
	
	/**
	 * Every attribute starts as an empty string, so a missing NAME matcher gives "". Only the NAME
	 * slot is added, so the output is that single value and the "%" separator never appears.
	 */
	@Override
	public String toDebugString() {
		EnumMap<ProcessorAttribute,String> items = new EnumMap<>(ProcessorAttribute.class);
		for(ProcessorAttribute attr : ProcessorAttribute.values()) {
			items.put(attr, "");
		}
		for(ProcessorMatcher matcher : matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
		List<String> slots = new ArrayList<>(items.size());
		slots.add(items.get(ProcessorAttribute.NAME));
		return StringUtils.join(slots, "%");
	}

	/**
	 * The map of earlier changes is ignored; the result depends only on the last Context check.
	 */
	@Override
	protected DependencyStatus getDependencyStatus(Map<String,DependencyStatus> conditionsPreviouslyChanged) {
		return status;
	}

	@Override
	public boolean hasSolution() {
		return DependencyStatus.OK.equals(status);
	}
	
	@Override
	protected EvaluatedConditionItem getNewInstance() {
		return new EvaluatedConditionProcessorItem(this);
	}
}
