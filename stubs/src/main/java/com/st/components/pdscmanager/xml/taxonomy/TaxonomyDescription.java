package com.st.components.pdscmanager.xml.taxonomy;

import com.st.components.pdscmanager.xml.PdscPackages;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC taxonomy entry: one {@code /package/taxonomy/description}
 * element (Cclass, Cgroup, doc and text).
 */
public class TaxonomyDescription {
    private final String cclass;
    private final String cgroup;
    private final String doc;
    private final String description;

    public TaxonomyDescription(Element description) {
        cclass = description.getAttribute("Cclass");
        cgroup = description.getAttribute("Cgroup");
        doc = description.getAttribute("doc");
        this.description = PdscPackages.text(description);
    }

    public String getCclass() {
        return cclass;
    }

    public String getCgroup() {
        return cgroup;
    }

    public String getDoc() {
        return doc;
    }

    public String getDescription() {
        return description;
    }
}
