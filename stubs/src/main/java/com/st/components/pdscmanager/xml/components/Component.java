package com.st.components.pdscmanager.xml.components;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.LibraryFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC component: one {@code component} element, possibly inside
 * a {@code bundle} whose Cbundle/Cclass/Cversion/Cvendor it inherits. Strings are "" when absent.
 * {@link #isMatching} compares a pattern component with a PDSC component.
 */
public class Component {
    private String cvendor = "";
    /** True when Cvendor was written by the PDSC (component or bundle) or set explicitly. */
    private boolean vendorExplicit;
    private String cclass;
    private String cbundle = "";
    private String cgroup;
    private String csub = "";
    private String cvariant = "";
    private String cversion;
    private String capiversion = "";
    private boolean defaultVariant;
    private String condition = "";
    private String description = "";
    private int maxInstances = 1;
    private final List<String> rteComponentsH = new ArrayList<>();
    private String doc = "";
    private final List<String> docList = new ArrayList<>();
    private List<LibraryFile> filesList = new ArrayList<>();

    public Component(String cClass, String cGroup, String cVersion) {
        this.cclass = cClass;
        this.cgroup = cGroup;
        this.cversion = cVersion;
    }

    /**
     * Reads a {@code component} element.
     * @param comp the component element
     * @param bundle the enclosing bundle element, or null
     * @param packVendor the pack vendor, the default Cvendor
     */
    public Component(Element comp, Element bundle, String packVendor) {
        this(inherited(comp, bundle, "Cclass"), comp.getAttribute("Cgroup"),
                inherited(comp, bundle, "Cversion"));
        cvendor = inherited(comp, bundle, "Cvendor");
        vendorExplicit = !cvendor.isEmpty();
        if (!vendorExplicit) {
            cvendor = packVendor;
        }
        if (bundle != null) {
            cbundle = bundle.getAttribute("Cbundle");
        }
        csub = comp.getAttribute("Csub");
        cvariant = comp.getAttribute("Cvariant");
        capiversion = comp.getAttribute("Capiversion");
        String def = comp.getAttribute("isDefaultVariant").trim();
        defaultVariant = def.equals("true") || def.equals("1");
        condition = comp.getAttribute("condition");
        description = PdscPackages.childText(comp, "description");
        try {
            maxInstances = Integer.parseInt(comp.getAttribute("maxInstances").trim());
        } catch (NumberFormatException e) {
            maxInstances = 1;
        }
        for (String line : PdscPackages.childText(comp, "RTE_Components_h").split("\\R")) {
            if (!line.trim().isEmpty()) {
                rteComponentsH.add(line.trim());
            }
        }
        for (Element files : PdscPackages.children(comp, "files")) {
            for (Element file : PdscPackages.children(files, "file")) {
                LibraryFile libraryFile = new LibraryFile(file);
                filesList.add(libraryFile);
                if (libraryFile.getCategory().equals("doc")) {
                    docList.add(libraryFile.getName());
                }
            }
        }
        if (!docList.isEmpty()) {
            doc = docList.get(0);
        } else if (bundle != null) {
            doc = PdscPackages.childText(bundle, "doc");
        }
    }

    private static String inherited(Element comp, Element bundle, String attr) {
        String value = comp.getAttribute(attr);
        return (value.isEmpty() && bundle != null) ? bundle.getAttribute(attr) : value;
    }

    /**
     * Tells if the given component matches this one taken as a pattern: same Cclass and Cgroup,
     * same Cvendor when both set it explicitly, same Csub/Cvariant when the pattern sets them.
     * Versions are ignored.
     */
    public boolean isMatching(Component other) {
        return cclass.equals(other.cclass) && cgroup.equals(other.cgroup)
                && (!vendorExplicit || !other.vendorExplicit || cvendor.equals(other.cvendor))
                && (csub.isEmpty() || csub.equals(other.csub))
                && (cvariant.isEmpty() || cvariant.equals(other.cvariant));
    }

    public void setCVendor(String cVendor) {
        this.cvendor = cVendor;
        this.vendorExplicit = true;
    }

    public void setFilesList(List<LibraryFile> filesList) {
        this.filesList = filesList;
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

    public String getCvariant() {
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

    public String getCondition() {
        return condition;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxInstances() {
        return maxInstances;
    }

    public List<String> getRteComponentsH() {
        return rteComponentsH;
    }

    public String getDoc() {
        return doc;
    }

    public List<String> getDocList() {
        return docList;
    }

    public List<LibraryFile> getFilesList() {
        return filesList;
    }
}
