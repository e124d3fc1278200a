/*
 * Decides whether the processor described by a Context meets one ProcessorAttribute condition. The
 * getter reads the attribute from the Context, and the ValueMatcher built from the value and the
 * attribute's matcherType judges it; sorting follows attribute declaration order.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttributeGetter;

public class ProcessorMatcher extends GenericMatcher implements Comparable<ProcessorMatcher> {
    
    private final String value;
    private final ValueMatcher matcher;
    private final ProcessorAttribute attribute;
    private final ProcessorAttributeGetter getter;
    
    public ProcessorMatcher(final ProcessorAttribute attribute, final String value) {
        super(attribute.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attribute.matcherType);
        this.attribute = attribute;
        this.getter = ProcessorAttributeGetter.create(attribute);
    }
    
    /**
     * The getter and the matcher are both created once in the constructor, so each call only reads
     * the attribute from context and compares it.
     */
    public boolean matches(final Context context, final EvaluationContext evalContext) {
        return this.matcher.matches(this.getter.getValue(context));
    }
    
    public ProcessorAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
    
    @Override
    public int compareTo(ProcessorMatcher o) {
        // Compares enum ordinals, so reordering the ProcessorAttribute constants changes the sort
        // order.
        return Integer.compare(this.attribute.ordinal(), o.attribute.ordinal());
    }
}
