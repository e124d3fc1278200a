package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC pack requirement: one
 * {@code /package/requirements/packages/package} element; {@code @version} is {@code min[:max]}.
 */
public class Package {
    private final String vendor;
    private final String name;
    private final String[] versions;

    public Package(Element pack) {
        vendor = pack.getAttribute("vendor");
        name = pack.getAttribute("name");
        versions = Compiler.splitVersion(pack.getAttribute("version"));
    }

    public String getVendor() {
        return vendor;
    }

    public String getName() {
        return name;
    }

    public String getMininumVersion() {
        return versions[0];
    }

    public String getMaxinumVersion() {
        return versions[1];
    }
}
