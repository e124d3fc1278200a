package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC compiler requirement: one
 * {@code /package/requirements/compilers/compiler} element; {@code @version} is {@code min[:max]}.
 */
public class Compiler {
    private final String name;
    private final String[] versions;

    public Compiler(Element compiler) {
        name = compiler.getAttribute("name");
        versions = splitVersion(compiler.getAttribute("version"));
    }

    /** Splits {@code min[:max]} at the first ':'; an absent part is "". */
    static String[] splitVersion(String version) {
        int colon = version.indexOf(':');
        return colon < 0 ? new String[] {version.trim(), ""}
                : new String[] {version.substring(0, colon).trim(), version.substring(colon + 1).trim()};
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
