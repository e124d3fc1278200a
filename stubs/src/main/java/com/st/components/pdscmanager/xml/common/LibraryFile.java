package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC file entry: one {@code file} element of a component
 * (name, category, attr, condition, path). Strings are "" when absent.
 */
public class LibraryFile {
    private final String name;
    private final String category;
    private String attr = "";
    private String condition = "";
    private String path = "";

    public LibraryFile(String name, String category) {
        this.name = name;
        this.category = category;
    }

    /** Reads a {@code file} element. */
    public LibraryFile(Element file) {
        this(file.getAttribute("name"), file.getAttribute("category"));
        attr = file.getAttribute("attr");
        condition = file.getAttribute("condition");
        path = file.getAttribute("path");
    }

    public void setFileAttr(String attr) {
        this.attr = attr;
    }

    public String getName() {
        return name;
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
