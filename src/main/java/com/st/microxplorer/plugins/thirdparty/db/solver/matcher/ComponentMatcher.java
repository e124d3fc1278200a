/*
 * Tests one attribute of a ModelComponent against a required value: the constructor picks a
 * ValueMatcher from the attribute's matcherType and a getter for that attribute, and matches feeds
 * the getter's result into that matcher. Instances sort by attribute declaration order.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttributeGetter;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentMatcher extends GenericMatcher implements Comparable<ComponentMatcher>{
    
    private final String value;
    private final ValueMatcher matcher;
    private final ComponentAttribute attribute;
    private final ComponentAttributeGetter getter;
    
    public ComponentMatcher(final ComponentAttribute attribute, final String value) {
        super(attribute.name(), value);
        this.value = value;
        // The strategy is fixed once here; for example, a VERSION-typed attribute with value
        // "1.0:2.0" gets a range matcher that every matches call reuses.
        this.matcher = ValueMatcherBuilder.create(value, attribute.matcherType);
        this.attribute = attribute;
        this.getter = ComponentAttributeGetter.create(attribute);
    }

    public boolean matches(final ModelComponent component) {
        return this.matcher.matches(this.getter.getValue(component));
    }
    
    public ComponentAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
    
    @Override
    public int compareTo(ComponentMatcher o) {
        // Only the enum ordinal counts, so two matchers on the same attribute compare as 0
        // whatever their values.
        return Integer.compare(this.attribute.ordinal(), o.attribute.ordinal());
    }
}
