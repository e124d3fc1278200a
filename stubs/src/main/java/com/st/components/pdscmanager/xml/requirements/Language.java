package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC language requirement: one
 * {@code /package/requirements/languages/language} element (name and whole version).
 */
public class Language {
    private final String name;
    private final String version;

    public Language(Element language) {
        name = language.getAttribute("name");
        version = language.getAttribute("version").trim();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
