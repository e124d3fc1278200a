/*
 * Tests whether a set of component matchers is met by model components. The two build methods
 * keep, in separate internal and external sets, each component that every matcher accepts.
 * isVerified then asks whether either set holds a selected component, hasSolution whether either
 * set holds any component, and getDependencyStatus turns both sets into a status. The constructor
 * also reads the CLASS and GROUP matchers to record a peripheral group name. A copy made by
 * getNewInstance shares the matcher set but starts with empty matchings.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ComponentMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionComponentItem extends EvaluatedConditionItem {
	
	/**
	 * Shared by reference with every copy made through getNewInstance.
	 */
	private final Set<ComponentMatcher> matchers;
	private Set<ModelComponent> internalMatchings;
	private Set<ModelComponent> externalMatchings;
	private final String peripheral;
	
	public EvaluatedConditionComponentItem(Set<ComponentMatcher> matchers) {
		this.matchers = matchers;
		internalMatchings = new HashSet<>();
		externalMatchings = new HashSet<>();
        boolean isPeripheral = false;
        String group = null;
        for (ComponentMatcher matcher : matchers) {
            // When several matchers name CLASS or GROUP, the last one seen wins, since each one
            // overwrites the flag or the name.
            if (matcher.getAttribute().equals(ComponentAttribute.CLASS)) {
                isPeripheral = matcher.getValue().equals("Peripheral");
            } else if (matcher.getAttribute().equals(ComponentAttribute.GROUP)) {
                group = matcher.getValue();
            }
        }
        // The peripheral is set only when a CLASS matcher equals "Peripheral" and a GROUP matcher
        // exists. For example, CLASS=Peripheral with GROUP=g gives "g", while GROUP=g with any
        // other CLASS gives null.
        peripheral = isPeripheral && group != null ? group : null;
	}

	private EvaluatedConditionComponentItem(final EvaluatedConditionComponentItem origin) {
	    this.internalMatchings = new HashSet<>();
	    this.externalMatchings = new HashSet<>();
	    this.matchers = origin.matchers;
	    this.peripheral = origin.peripheral;
	}
	
	@Override
	public boolean isVerified(EvaluationContext context) {
		// Returns true on the first selected component, internal set first, then external; a
		// matched but unselected component does not count.
		for (ModelComponent component : internalMatchings) {
		    if (component.isSelected()) {  
		        return true;
		    }
		}
		for (ModelComponent component : externalMatchings) {
		    if (component.isSelected()) {
		        return true;
		    }
		}
		return false;
	}

	@Override
	public boolean isVerified(DeviceEvaluator mcu, EvaluationContext context) {
		// A component item is never satisfied by a device, mcu context or toolchain check.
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
		return checker.dealsWithComponent();
	}

	@Override
	public boolean dealsWithComponents() {
		return true;
	}

	@Override
	public Set<ModelComponent> getInternalMatchings() {
		return internalMatchings;
	}

	@Override
	public Set<ModelComponent> getExternalMatchings() {
		return externalMatchings;
	}
	
	@Override
	public void buildInternalMatchings(List<ModelComponent> modelComponents) {
		// Adds to the existing set without clearing it, so repeated builds accumulate until
		// clearMatchingComponents runs.
		fillMatchings(internalMatchings, modelComponents, this.matchers);
	}

	@Override
	public void buildExternalMatchings(List<ModelComponent> modelComponents) {
		fillMatchings(externalMatchings, modelComponents, matchers);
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
		EnumMap<ComponentAttribute, String> items = new EnumMap<>(ComponentAttribute.class);
		// Seeds every attribute with an empty string so that an attribute with no matcher still
		// appears as an empty field.
		for (ComponentAttribute attribute : ComponentAttribute.values())
			items.put(attribute, "");
		for (ComponentMatcher matcher : this.matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
		return buildDebugString(items);
	}

	@Override
	public boolean dealsWithPeripherals() {
        return peripheral != null;
	}
    
    public String getPeripheral() {
        return peripheral;
    }

	@Override
	public boolean hasSolution() {
		// Unlike isVerified, any match counts here, whether selected or not.
		return !this.internalMatchings.isEmpty() || !this.externalMatchings.isEmpty();
	}

	@Override
	protected void clearMatchingComponents() {
		// Replaces the sets rather than clearing them, so a set already returned by a getter keeps
		// its old contents.
		this.internalMatchings = new HashSet<>();
		this.externalMatchings = new HashSet<>();
	}

	/**
	 * Joins eight attributes in a fixed order with ":". For example, with only VENDOR=x and
	 * CLASS=y set and the rest empty, the result is "x:y::::::".
	 */
	public static String buildDebugString(Map<ComponentAttribute, String> items) {
	    List<String> tokens = new ArrayList<>(8);
        tokens.add(items.get(ComponentAttribute.VENDOR));
        tokens.add(items.get(ComponentAttribute.CLASS));
        tokens.add(items.get(ComponentAttribute.BUNDLE));
        tokens.add(items.get(ComponentAttribute.GROUP));
        tokens.add(items.get(ComponentAttribute.SUB));
        tokens.add(items.get(ComponentAttribute.VERSION));
        tokens.add(items.get(ComponentAttribute.VARIANT));
        tokens.add(items.get(ComponentAttribute.API_VERSION));
		return StringUtils.join(tokens, ":");
	}
	
	@Override
	protected DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
	    DependencyStatus status;
		// With no matchers the item constrains nothing; otherwise the internal set decides which
		// helper runs.
		if (matchers.isEmpty()) {
			status = DependencyStatus.NO_DEPENDENCY;
		}
		else if (internalMatchings.isEmpty()) {
			status = getDependencyStatusFromExternals();
		}
		else {
			status = getDependencyStatusFromInternalsOrExternals();
		}
		return status;
	}

	/**
	 * With no internal match, the status is KO when the external set is empty as well. It is OK
	 * when a selected external component exists, and OK_WITH_EXTERNAL otherwise.
	 */
	private DependencyStatus getDependencyStatusFromExternals() {
		DependencyStatus status;
		if (externalMatchings.isEmpty()) {
			status = DependencyStatus.KO;
		}
		else {
			if (hasSolutions(externalMatchings)) {
				status = DependencyStatus.OK;
			}
			else {
				status = DependencyStatus.OK_WITH_EXTERNAL;
			}
		}
		return status;
	}

	/**
	 * A selected internal component gives OK. Otherwise an empty external set gives
	 * OK_WITH_INTERNAL, a selected external component gives OK, and anything else gives
	 * OK_WITH_INTERNAL_OR_EXTERNAL.
	 */
	private DependencyStatus getDependencyStatusFromInternalsOrExternals() {
		DependencyStatus status;
		if (hasSolutions(internalMatchings)) {
			status = DependencyStatus.OK;
		}
		else {
			if (externalMatchings.isEmpty()) {
				status = DependencyStatus.OK_WITH_INTERNAL;
			}
			else {
				if (hasSolutions(externalMatchings)) {
					status = DependencyStatus.OK;
				}
				else {
					status = DependencyStatus.OK_WITH_INTERNAL_OR_EXTERNAL;
				}
			}
		}
		return status;
	}

	private static void fillMatchings(Set<ModelComponent> matchings, List<ModelComponent> components, Set<ComponentMatcher> matchers) {
        for (ModelComponent component : components) {
        	fillMatchings(matchings, component, matchers);
        }
    }

	/**
	 * A component is kept only if every matcher accepts it; with an empty matcher set, every
	 * component is kept.
	 */
	private static void fillMatchings(Set<ModelComponent> matchings, ModelComponent component, Set<ComponentMatcher> matchers) {
        boolean fail = false;
        for (ComponentMatcher matcher : matchers) {
            // Stops at the first rejecting matcher, since one failure is enough to exclude the
            // component.
            if (!matcher.matches(component)) {
                fail = true;
                break;
            }
        }
        if (!fail) {
            matchings.add(component);
        }
	}
	
	private static boolean hasSolutions(Set<ModelComponent> matchings) {
		for (ModelComponent component : matchings) {
			if (component.isSelected())
				return true;
		}
		return false;
	}

	@Override
	protected EvaluatedConditionItem getNewInstance() {
		// The copy starts with empty matchings, so the build methods must run on it again.
		return new EvaluatedConditionComponentItem(this);
	}
	
}
