/*
 * Checks one DeviceAttribute of a DeviceEvaluator against a required value. A getter extracts the
 * attribute, and a ValueMatcher chosen from the attribute's matcherType judges it; instances sort
 * by the attribute's position in its enum.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttributeGetter;

public class DeviceMatcher extends GenericMatcher implements Comparable<DeviceMatcher> {
    
    private final String value;
    private final ValueMatcher matcher;
    private final DeviceAttribute attribute;
    private final DeviceAttributeGetter getter;
    
    public DeviceMatcher(final DeviceAttribute attribute, final String value) {
        // A null attribute fails here with a NullPointerException before any field is set.
        super(attribute.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attribute.matcherType);
        this.attribute = attribute;
        this.getter = DeviceAttributeGetter.create(attribute);
    }
    
    public boolean matches(final DeviceEvaluator evaluator) {
        return this.matcher.matches(this.getter.getValue(evaluator));
    }
    
    public DeviceAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(DeviceMatcher o) {
        // Equal attributes give 0 even when the required values differ.
        return Integer.compare(this.attribute.ordinal(), o.attribute.ordinal());
    }
}
