package com.st.microxplorer.codegenerator;

/**
 * Stands in for the host program's middleware file entry: one PDSC file of a component, with its
 * name relative to the pack root, category, attr, condition and path ("" when absent).
 */
public class MwFile {
    private final String fullName;
    private final String category;
    private final String attr;
    private final String condition;
    private final String path;

    public MwFile(String fullName, String category, String attr, String condition, String path) {
        this.fullName = fullName;
        this.category = category;
        this.attr = attr;
        this.condition = condition;
        this.path = path;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCategory() {
        return category;
    }

    public String getAttr() {
        return attr;
    }

    public String getCondition() {
        return condition;
    }

    public String getPath() {
        return path;
    }
}
