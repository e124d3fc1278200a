/*
 * Limits a pack to devices by vendor, name and core, and optionally to one compiler, built from
 * strings where an empty string means no constraint. matches fails only when the device is not a
 * dummy and some device matcher rejects it. matchesCompiler fails only when a compiler matcher
 * exists and a non-empty compiler does not satisfy it. The shared default has no constraints, so
 * it matches everything and reports itself applicable to neither devices nor toolchains.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackRestriction {

	private static final PackRestriction DEFAULT = new PackRestriction();

	private final List<DeviceMatcher> deviceMatchers;
	private final ToolchainMatcher compilerMatcher;

	private boolean applicableToDevice;
	private boolean applicableToToolchain;

	private PackRestriction() {
		// The immutable empty list means the shared default can never gain matchers.
		deviceMatchers = Collections.emptyList();
		compilerMatcher = null;
		applicableToDevice = false;
		applicableToToolchain = false;
	}

	public PackRestriction(String vendor, String device, String core, String compiler) {
		deviceMatchers = new ArrayList<>();
		// Each argument must be non-null, because isEmpty is called on it directly.
		if (!vendor.isEmpty()) {
			deviceMatchers.add(new DeviceMatcher(DeviceAttribute.VENDOR, vendor));
		}
		if (!device.isEmpty()) {
			deviceMatchers.add(new DeviceMatcher(DeviceAttribute.NAME, device));
		}
		if (!core.isEmpty()) {
			deviceMatchers.add(new DeviceMatcher(DeviceAttribute.CORE, core));
		}
		// For example, an empty vendor and device with a non-empty core give one matcher, so the
		// restriction applies to devices.
		applicableToDevice = !deviceMatchers.isEmpty();

		if (!compiler.isEmpty()) {
			compilerMatcher = new ToolchainMatcher(ToolchainAttribute.COMPILER, compiler);
		} else {
			compilerMatcher = null;
		}
		applicableToToolchain = compilerMatcher != null;
	}

	public boolean isApplicableToDevice() {
		return applicableToDevice;
	}

	public boolean isApplicableToToolchain() {
		return applicableToToolchain;
	}

	public boolean matches(DeviceEvaluator device) {
		boolean matching = true;
		// A dummy device skips the check and matches; an empty matcher list matches any device.
		if (!device.isDummy()) {
			for (DeviceMatcher matcher : deviceMatchers) {
				if (!matcher.matches(device)) {
					matching = false;
					break;
				}
			}
		}
		return matching;
	}

	public boolean matchesCompiler(String compiler) {
		boolean matching = true;
		// A null or empty compiler passes, just as when no compiler constraint was given.
		if (compilerMatcher != null && compiler != null && !compiler.isEmpty()) {
			// The compiler name is wrapped in a Toolchain with an empty attribute map so that the
			// toolchain matcher can evaluate it.
			Toolchain toolchain = new Toolchain(compiler, Collections.emptyMap());
			if (!compilerMatcher.matches(toolchain, EvaluationContext.TOP)) {
				matching = false;
			}
		}
		return matching;
	}

	public static PackRestriction getDefault() {
		return DEFAULT;
	}
}
