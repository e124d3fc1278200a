/*
 * Matches one ToolchainAttribute of a Toolchain against a required string. The constructor builds
 * the attribute getter and a ValueMatcher selected by the attribute's matcherType, and matches
 * passes the toolchain's attribute value through that matcher; instances are ordered by the
 * attribute's enum ordinal.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttributeGetter;

public class ToolchainMatcher extends GenericMatcher implements Comparable<ToolchainMatcher> {
    
    private final String value;
    private final ValueMatcher matcher;
    private final ToolchainAttribute attribute;
    private final ToolchainAttributeGetter getter;
    
    public ToolchainMatcher(final ToolchainAttribute attribute, final String value) {
        // The enum constant's name and the raw value go to the shared base class, while this class
        // also keeps its own reference to the value for getValue.
        super(attribute.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attribute.matcherType);
        this.attribute = attribute;
        this.getter = ToolchainAttributeGetter.create(attribute);
    }
    
    public boolean matches(final Toolchain toolchain, final EvaluationContext context) {
        return this.matcher.matches(this.getter.getValue(toolchain));
    }
    
    public ToolchainAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
    
    @Override
    public int compareTo(ToolchainMatcher o) {
        // Matchers on the same attribute tie at 0 regardless of value.
        return Integer.compare(this.attribute.ordinal(), o.attribute.ordinal());
    }
}
