package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC release: one {@code /package/releases/release} element
 * (version, deprecated, replacement). Strings are "" when absent.
 */
public class Release {
    private final String version;
    private final String deprecated;
    private final String replacement;

    /** An empty release, used when the PDSC lists none. */
    public Release() {
        version = deprecated = replacement = "";
    }

    public Release(Element release) {
        version = release.getAttribute("version").trim();
        deprecated = release.getAttribute("deprecated");
        replacement = release.getAttribute("replacement");
    }

    public String getVersion() {
        return version;
    }

    public String getDeprecated() {
        return deprecated;
    }

    public String getReplacement() {
        return replacement;
    }
}
