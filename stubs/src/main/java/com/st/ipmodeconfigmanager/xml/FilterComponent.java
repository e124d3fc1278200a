package com.st.ipmodeconfigmanager.xml;

import com.st.components.pdscmanager.xml.components.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's filtered component: the identity and description of a PDSC
 * component (offered) or of a component that a condition requires. Strings are never null.
 */
public class FilterComponent {
    private final String cvendor;
    private final String cclass;
    private final String cbundle;
    private final String cgroup;
    private final String csub;
    private final String cvariant;
    private final String cversion;
    private final String capiversion;
    private boolean defaultVariant;
    private String description = "";
    private String condition = "";
    private String doc = "";
    private int maxInstances = 1;
    private List<String> componentsDoc = new ArrayList<>();
    private List<String> rteComponents = new ArrayList<>();

    /** A component known by its identity only. */
    public FilterComponent(String cvendor, String cclass, String cbundle, String cgroup, String csub,
            String cvariant, String cversion, String capiversion) {
        this.cvendor = cvendor;
        this.cclass = cclass;
        this.cbundle = cbundle;
        this.cgroup = cgroup;
        this.csub = csub;
        this.cvariant = cvariant;
        this.cversion = cversion;
        this.capiversion = capiversion;
    }

    /** Copies an offered PDSC component. */
    public FilterComponent(Component component) {
        this(component.getCvendor(), component.getCclass(), component.getCbundle(),
                component.getCgroup(), component.getCsub(), component.getCvariant(),
                component.getCversion(), component.getCapiversion());
        defaultVariant = component.isDefaultVariant();
        description = component.getDescription();
        condition = component.getCondition();
        doc = component.getDoc();
        maxInstances = component.getMaxInstances();
        componentsDoc = new ArrayList<>(component.getDocList());
        rteComponents = new ArrayList<>(component.getRteComponentsH());
    }

    public String getCvendor() {
        return cvendor;
    }

    public String getCclass() {
        return cclass;
    }

    public String getCbundle() {
        return cbundle;
    }

    public String getCgroup() {
        return cgroup;
    }

    public String getCsub() {
        return csub;
    }

    /** @return the Cvariant value */
    public String getCvariantType() {
        return cvariant;
    }

    public String getCversion() {
        return cversion;
    }

    public String getCapiversion() {
        return capiversion;
    }

    public boolean isDefaultVariant() {
        return defaultVariant;
    }

    public String getDescription() {
        return description;
    }

    public String getCondition() {
        return condition;
    }

    public String getDoc() {
        return doc;
    }

    public int getMaxInstances() {
        return maxInstances;
    }

    public List<String> getComponentsDoc() {
        return componentsDoc;
    }

    public List<String> getRteComponents() {
        return rteComponents;
    }
}
