package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's reference component: the files of one (bundle, class, group)
 * of a pack. Files of components without Csub and Cvariant are held here, the others in
 * sub-components. Class and group are normalised names.
 */
public class RefComponent {
    private final String cClass;
    private final String cGroup;
    private final List<MwFile> files = new ArrayList<>();
    private final List<SubComponent> subComponents = new ArrayList<>();

    public RefComponent(String cClass, String cGroup) {
        this.cClass = cClass;
        this.cGroup = cGroup;
    }

    public String getcClass() {
        return cClass;
    }

    public String getCgroup() {
        return cGroup;
    }

    public List<MwFile> getFiles() {
        return files;
    }

    public List<SubComponent> getSubComponents() {
        return subComponents;
    }
}
