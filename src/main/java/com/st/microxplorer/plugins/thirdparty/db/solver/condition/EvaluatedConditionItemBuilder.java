/*
 * Turns one Test into the matching EvaluatedConditionItem subclass. The constructor sorts the
 * test's attributes into device, component, toolchain and processor matchers, then reads its
 * condition id. Each non-empty category, and a non-empty condition id, adds one to a counter.
 * build() then rejects tests that mix more than one category and otherwise returns the item for
 * the single category found, or a shared dummy item when none was found.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ComponentMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.GenericMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ProcessorMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionItemBuilder {

	/**
	 * Raised by build() when a test mixes attribute categories; its message lists every matcher
	 * that was found.
	 */
	public static class CompositeConditionException extends Exception {

		public CompositeConditionException(String text) {
			super(text);
		}
		
		/**
		 * The matchers are pooled into a HashSet, so their order in the message is not defined.
		 * The condition id never appears in the message, even when it is one of the mixed
		 * categories.
		 */
		static CompositeConditionException create(EvaluatedConditionItemBuilder builder) {
			Set<GenericMatcher> attrWithValues = new HashSet<>();
			attrWithValues.addAll(builder.deviceMatchers);
			attrWithValues.addAll(builder.componentMatchers);
			attrWithValues.addAll(builder.toolchainMatchers);
			attrWithValues.addAll(builder.processorMatchers);
			List<String> elems = new ArrayList<>();
			for(GenericMatcher elem : attrWithValues) {
				elems.add(elem.toString());
			}
			return new CompositeConditionException(StringUtils.join(elems, " "));
		}
		
	}

	private final Test test;
	private final List<String> definedAttributes;
	
	/**
	 * Counts categories, not attributes: three device attributes still add only one.
	 */
	private int numberOfDifferentMatchers;
	
	private Set<DeviceMatcher> deviceMatchers;
	private Set<ComponentMatcher> componentMatchers;
	private Set<ToolchainMatcher> toolchainMatchers;
	private Set<ProcessorMatcher> processorMatchers;
	private String conditionId;
	
	private boolean hasDeviceMatchers;
	private boolean hasComponentMatchers;
	private boolean hasToolchainMatchers;
	private boolean hasProcessorMatchers;
	private boolean hasCondition;
	
	/**
	 * The load order matters because each loader removes the ids it claims from definedAttributes.
	 * If two attribute enums shared an id, the earlier category would take it and the later one
	 * would never see it. definedAttributes is a copy, so these removals leave the test's own list
	 * unchanged.
	 */
	public EvaluatedConditionItemBuilder(Test test) {
		this.test = test;
		this.definedAttributes = new ArrayList<>(test.getAttributeList());
		this.numberOfDifferentMatchers = 0;
		this.hasDeviceMatchers = false;
		loadDeviceAttributes();
		this.hasComponentMatchers = false;
		loadComponentAttributes();
		this.hasToolchainMatchers = false;
		loadToolchainAttributes();
		this.hasProcessorMatchers = false;
		loadProcessorAttributes();
		this.hasCondition = false;
		loadConditionAttribute();
	}
	
	/**
	 * At most one has-flag can be true once the count check passes, so the if-chain order only
	 * matters for the fallback. For example, a test with a device attribute and a toolchain
	 * attribute gives a count of 2 and throws. A test with no known attribute and no condition id
	 * gets the dummy singleton.
	 */
	public EvaluatedConditionItem build() throws CompositeConditionException {
		if(numberOfDifferentMatchers>1) {
			throw CompositeConditionException.create(this);
		}
		EvaluatedConditionItem res;
		if(hasDeviceMatchers) {
			res = new EvaluatedConditionDeviceItem(deviceMatchers);
		} else if(hasComponentMatchers) {
			res = new EvaluatedConditionComponentItem(componentMatchers);
		} else if(hasToolchainMatchers) {
			res = new EvaluatedConditionToolchainItem(toolchainMatchers);
		} else if(hasProcessorMatchers) {
			res = new EvaluatedConditionProcessorItem(processorMatchers);
		} else if(hasCondition) {
			res = new EvaluatedConditionConditionItem(conditionId);
		} else {
			res = EvaluatedConditionDummyItem.getInstance();
		}
		return res;
	}
	
	private void loadDeviceAttributes() {
		// A TreeSet keeps the matchers in their natural order, and any matchers that compare equal
		// collapse into one entry.
		this.deviceMatchers = new TreeSet<>();
		for(DeviceAttribute attr : DeviceAttribute.values()) {
			if(definedAttributes.contains(attr.id)) {
				// The value comes from the test under the attribute's id, which is the same key
				// checked in definedAttributes.
				deviceMatchers.add(new DeviceMatcher(attr, test.getValue(attr.id)));
				definedAttributes.remove(attr.id);
			}
		}
		// Only a non-empty category counts toward the mixing limit and sets its flag.
		if(!deviceMatchers.isEmpty()) {
			numberOfDifferentMatchers++;
			hasDeviceMatchers = true;
		}
	}
	
	private void loadComponentAttributes() {
		componentMatchers = new TreeSet<>();
		for(ComponentAttribute attr : ComponentAttribute.values()) {
			if(definedAttributes.contains(attr.id)) {
				componentMatchers.add(new ComponentMatcher(attr, test.getValue(attr.id)));
				definedAttributes.remove(attr.id);
			}
		}
		if(!componentMatchers.isEmpty()) {
			numberOfDifferentMatchers++;
			hasComponentMatchers = true;
		}
	}
	
	private void loadToolchainAttributes() {
		toolchainMatchers = new TreeSet<>();
		for(ToolchainAttribute attr : ToolchainAttribute.values()) {
			if(definedAttributes.contains(attr.id)) {
				toolchainMatchers.add(new ToolchainMatcher(attr, test.getValue(attr.id)));
				definedAttributes.remove(attr.id);
			}
		}
		if(!toolchainMatchers.isEmpty()) {
			numberOfDifferentMatchers++;
			hasToolchainMatchers = true;
		}
	}
	
	private void loadProcessorAttributes() {
		processorMatchers = new TreeSet<>();
		for(ProcessorAttribute attr : ProcessorAttribute.values()) {
			if(definedAttributes.contains(attr.id)) {
				processorMatchers.add(new ProcessorMatcher(attr, test.getValue(attr.id)));
				definedAttributes.remove(attr.id);
			}
		}
		if(!processorMatchers.isEmpty()) {
			numberOfDifferentMatchers++;
			hasProcessorMatchers = true;
		}
	}
	
	/**
	 * A null or empty condition id counts as no condition.
	 */
	private void loadConditionAttribute() {
		this.conditionId = test.getConditionId();
		if(conditionId!=null && !conditionId.isEmpty()) {
			numberOfDifferentMatchers++;
			hasCondition = true;
		}
	}

}
