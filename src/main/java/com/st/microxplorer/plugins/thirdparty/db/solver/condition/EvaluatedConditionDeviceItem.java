/*
 * Tests a set of device matchers against a device. Only the DeviceEvaluator check evaluates
 * anything: it stores the boolean result and maps it to OK or MCU_INCOMPATIBLE. The other checks,
 * hasSolution and getDependencyStatus only read that stored state. Until that check runs, status
 * is UNKNOWN and verified is false, so every check fails.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionDeviceItem extends EvaluatedConditionItem {

	/**
	 * Result of the last DeviceEvaluator check; the other context check returns it unchanged.
	 */
	private boolean verified = false;
	private final Set<DeviceMatcher> matchers;
	/**
	 * OK or MCU_INCOMPATIBLE after a device check, otherwise UNKNOWN.
	 */
	private DependencyStatus status;

	public EvaluatedConditionDeviceItem(Set<DeviceMatcher> matchers) {
		this.matchers = matchers;
		this.status = DependencyStatus.UNKNOWN;
	}

	/**
	 * Shares the matchers but not the results; verified takes its default of false, so the copy
	 * must be evaluated again.
	 */
	public EvaluatedConditionDeviceItem(EvaluatedConditionDeviceItem origin) {
	    this.matchers = origin.matchers;
	    this.status = DependencyStatus.UNKNOWN;
	}

	@Override
	public boolean isVerified(EvaluationContext context) {
		return verified;
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
		// Both fields are overwritten on each call, so only the latest device counts.
		this.verified = mcu.matches(matchers, context);
		this.status = this.verified ? DependencyStatus.OK : DependencyStatus.MCU_INCOMPATIBLE;
		return verified;
	}

	@Override
	public boolean isVerified(Context context, EvaluationContext evalContext) {
		// Like the toolchain check, it passes only if the last device check succeeded.
		return DependencyStatus.OK.equals(this.status);
	}

	@Override
	public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
		// Before any device check, status is UNKNOWN and this returns false.
		return DependencyStatus.OK.equals(this.status);
	}

	@Override
	public boolean isPertinentFor(TestChecker checker) {
		return checker.dealsWithMcu();
	}

	@Override
	public String toString() {
		return buildString(this.matchers);
	}

	@Override
	public String toHtmlString() {
		return buildHtmlString(this.matchers);
	}

	@Override
	public String toDebugString() {
		// Seeds every attribute with an empty string so that an attribute without a matcher still
		// shows as an empty field.
		EnumMap<DeviceAttribute, String> items = new EnumMap<>(DeviceAttribute.class);
		for (DeviceAttribute attribute : DeviceAttribute.values())
			items.put(attribute, "");
		for (DeviceMatcher matcher : this.matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
        // Joins eight attributes in a fixed order with "#". For example, with only NAME=n and
        // CORE=c set, the result is "n#c######".
        List<String> tokens = new ArrayList<>(items.size());
        tokens.add(items.get(DeviceAttribute.NAME));
        tokens.add(items.get(DeviceAttribute.CORE));
        tokens.add(items.get(DeviceAttribute.FAMILY));
        tokens.add(items.get(DeviceAttribute.SUBFAMILY));
        tokens.add(items.get(DeviceAttribute.ENDIAN));
        tokens.add(items.get(DeviceAttribute.FPU));
        tokens.add(items.get(DeviceAttribute.TZ));
        tokens.add(items.get(DeviceAttribute.DSP));
		return StringUtils.join(tokens, "#");
	}

	@Override
	protected DependencyStatus getDependencyStatus(final Map<String, DependencyStatus> conditionsPreviouslyChanged) {
		// Ignores the map; only the stored result of the last device check counts.
		return this.status;
	}

	@Override
	public boolean dealsWithDevices() {
		return true;
	}

	@Override
	public boolean hasSolution() {
		// True only after a successful device check.
		return this.verified;
	}

	@Override
	protected EvaluatedConditionItem getNewInstance() {
		return new EvaluatedConditionDeviceItem(this);
	}

}
