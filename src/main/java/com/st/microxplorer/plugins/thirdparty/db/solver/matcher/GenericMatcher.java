package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * Base of the attribute matchers: keeps the attribute name and the required value for display.
 */
public abstract class GenericMatcher {

    private final String attributeName;
    private final String attributeValue;

    protected GenericMatcher(String attributeName, String attributeValue) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    /**
     * "NAME=value"
     */
    @Override
    public String toString() {
        return attributeName + "=" + attributeValue;
    }

    /**
     * "name <b>value</b>", the attribute name in lower case.
     */
    public String toHtmlString() {
        return attributeName.toLowerCase() + " <b>" + attributeValue + "</b>";
    }
}
