package com.st.microxplorer.codegenerator;

import java.util.Objects;

/**
 * Stands in for the host program's generated define: name, value, type and an optional
 * condition. Two variables are equal when name, value and type are.
 */
public class Variable {
    private final String name;
    private String value;
    private final String type;
    private String condition;

    public Variable(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Variable)) {
            return false;
        }
        Variable v = (Variable) o;
        return Objects.equals(name, v.name) && Objects.equals(value, v.value) && Objects.equals(type, v.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, type);
    }
}
