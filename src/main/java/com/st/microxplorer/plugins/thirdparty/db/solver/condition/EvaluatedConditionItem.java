/*
 * Defines the common shape of one evaluated condition item, which is checked against four kinds of
 * input through the isVerified overloads: the evaluation context alone, a device, a project
 * Context or a toolchain. Subclasses override only the overloads and hooks that apply to them. The
 * defaults here make an item deal with no components, devices or peripherals, report no matchings
 * and treat matching and resolution steps as no-ops. The two static helpers render a subclass's
 * matcher set as plain or HTML text.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.GenericMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class EvaluatedConditionItem {
	
	public abstract boolean isVerified(EvaluationContext context);
	
	public abstract boolean isVerified(DeviceEvaluator mcu, EvaluationContext context);
	
	public abstract boolean isVerified(Context context, EvaluationContext evalContext);
	
	public abstract boolean isVerified(Toolchain toolchain, EvaluationContext context);
	
	/**
	 * Items that refer to other conditions by id can look them up here; other items ignore the
	 * map.
	 */
	public void resolveOtherConditions(Map<String,EvaluatedCondition> evaluatedConditions) {
		/* Default implementation does nothing */
	}
	
	public abstract boolean isPertinentFor(TestChecker testChecker);
	
	public void buildInternalMatchings(List<ModelComponent> componentList) {
		/* Default implementation does nothing */
	}
	
	public void buildExternalMatchings(List<ModelComponent> componentList) {
		/* Default implementation does nothing */
	}
	
	public boolean dealsWithComponents() {
		return false;
	}
	
	public boolean dealsWithDevices() {
		return false;
	}
	
	public boolean dealsWithPeripherals() {
		return false;
	}
	
	public boolean hasCondition() {
		return false;
	}
	
	public boolean isValid() {
		return true;
	}
	
	public abstract boolean hasSolution();
	
	/**
	 * Returns an immutable empty set, so callers must not add to the result of the default
	 * implementation.
	 */
	public Set<ModelComponent> getInternalMatchings() {
		return Collections.emptySet();
	}
	
	public Set<ModelComponent> getExternalMatchings() {
		return Collections.emptySet();
	}
	
	public abstract String toHtmlString();
	
	public abstract String toDebugString();
	
	/**
	 * Joins each matcher's toString with single spaces; an empty set yields an empty string.
	 * Iteration order is that of the given set, which is sorted when it comes from the builder's
	 * TreeSets.
	 */
	protected static String buildString(Set<? extends GenericMatcher> matchers) {
		List<String> elements = new ArrayList<>();
		for(GenericMatcher matcher : matchers) {
			elements.add(matcher.toString());
		}
		return StringUtils.join(elements, " ");
	}
	
	/**
	 * Same as buildString but uses each matcher's HTML form and a comma-plus-space separator, for
	 * example "a, b" for two matchers.
	 */
	protected static String buildHtmlString(Set<? extends GenericMatcher> matchers) {
		List<String> elements = new ArrayList<>();
		for(GenericMatcher matcher : matchers) {
			elements.add(matcher.toHtmlString());
		}
		return StringUtils.join(elements, ", ");
	}
	
	protected abstract DependencyStatus getDependencyStatus(Map<String,DependencyStatus> conditionsPreviouslyChanged);
	
	protected void clearMatchingComponents() {
		/* Default implementation does nothing */
	}
	
	/**
	 * Subclasses return a fresh item for reuse; the copies shown share the matcher set but reset
	 * their own status.
	 */
	protected abstract EvaluatedConditionItem getNewInstance();

}
