/*
 * Checks a set of toolchain matchers against a Toolchain and keeps the outcome in a status field.
 * The other three isVerified overloads always return false, and isPertinentFor limits use to
 * toolchain checkers. The toolchain overload sets status to OK or TOOLCHAIN_INCOMPATIBLE and
 * returns the same verdict. hasSolution and getDependencyStatus then report that stored status.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ToolchainChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionToolchainItem extends EvaluatedConditionItem {
	
	private final Set<ToolchainMatcher> matchers;
	private DependencyStatus status;
	
	public EvaluatedConditionToolchainItem(Set<ToolchainMatcher> matchers) {
		this.matchers = matchers;
		this.status = DependencyStatus.OK;
	}
	
	public EvaluatedConditionToolchainItem(EvaluatedConditionToolchainItem origin) {
		// Shares the matcher set with the origin but not its status, so the copy starts from OK
		// whatever the origin's last outcome.
		this.matchers = origin.matchers;
		this.status = DependencyStatus.OK;
	}
	
	/**
	 * This item has no meaning without a toolchain, so the evaluation-context, device and project
	 * overloads all report false.
	 */
	@Override
	public boolean isVerified(EvaluationContext context) {
		return false;
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
		return false;
	}

	@Override
	public boolean isVerified(Context project, EvaluationContext evalContext) {
		return false;
	}

	/**
	 * Every matcher must match, and the loop stops at the first mismatch. An empty matcher set
	 * therefore verifies and leaves status OK. Because the result is stored, a later failing call
	 * overwrites an earlier success, and the reverse is also true.
	 */
	@Override
	public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
		boolean result = true;
		for(ToolchainMatcher matcher : matchers) {
			if(!matcher.matches(toolchain, context)) {
				result = false;
				break;
			}
		}
		status = result ? DependencyStatus.OK : DependencyStatus.TOOLCHAIN_INCOMPATIBLE;
		return result;
	}

	@Override
	public boolean isPertinentFor(TestChecker testChecker) {
		// The test is on the checker's runtime type, so only ToolchainChecker instances or their
		// subclasses qualify.
		return testChecker instanceof ToolchainChecker;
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
	 * Builds a two-slot "compiler;options" string from the matchers, using an empty string for an
	 * attribute with no matcher. For example, a compiler matcher with value A and no options
	 * matcher gives "A;". An empty matcher set gives just ";".
	 */
	@Override
	public String toDebugString() {
		EnumMap<ToolchainAttribute,String> items = new EnumMap<>(ToolchainAttribute.class);
		for(ToolchainAttribute attr : ToolchainAttribute.values()) {
			items.put(attr, "");
		}
		for(ToolchainMatcher matcher : matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
		List<String> slots = new ArrayList<>(items.size());
		slots.add(items.get(ToolchainAttribute.COMPILER));
		slots.add(items.get(ToolchainAttribute.OPTIONS));
		return StringUtils.join(slots, ";");		
	}
	
	/**
	 * Ignores the map and returns the status from the last toolchain check, which is OK if no
	 * check has run yet.
	 */
	@Override
	protected DependencyStatus getDependencyStatus(Map<String,DependencyStatus> conditionsPreviouslyChanged) {
		return status;
	}

	@Override
	public boolean hasSolution() {
		return status==DependencyStatus.OK;
	}
	
	@Override
	protected EvaluatedConditionItem getNewInstance() {
		return new EvaluatedConditionToolchainItem(this);
	}
}
