package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's sub-component: the files of one (Csub, Cvariant) of a
 * reference component; sub and variant are normalised, "" when absent.
 */
public class SubComponent {
    private final String cSub;
    private final String cVariant;
    private final List<MwFile> files = new ArrayList<>();

    public SubComponent(String cSub, String cVariant) {
        this.cSub = cSub;
        this.cVariant = cVariant;
    }

    public String getcSub() {
        return cSub;
    }

    public String getcVariant() {
        return cVariant;
    }

    public List<MwFile> getFiles() {
        return files;
    }
}
