package com.st.components.pdscmanager.xml;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.requirements.Compiler;
import com.st.components.pdscmanager.xml.requirements.Language;
import com.st.components.pdscmanager.xml.taxonomy.TaxonomyDescription;
import com.st.components.util.VersionDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the host program's PDSC reader: parses a CMSIS-Pack description file (DOM, no
 * schema validation) and gives the pack identity, releases, keywords, APIs, conditions,
 * components (bundles flattened), requirements and taxonomy. Strings are "" when absent.
 * Pack-level device/compiler restrictions are read from optional attributes of the root element.
 */
public class PdscPackages {
    private static final Logger LOGGER = LogManager.getLogger(PdscPackages.class);

    private Element root;

    /**
     * Reads the PDSC file.
     * @param path file path
     * @param flags ignored
     * @return false when the file is missing, not well-formed or its root is not {@code package}
     */
    public boolean readFile(String path, int flags) {
        root = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element element = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
            if (element.getTagName().equals("package")) {
                root = element;
            }
        } catch (Exception e) {
            LOGGER.error("Cannot read PDSC file " + path + ": " + e.getMessage());
        }
        return root != null;
    }

    /** @return true when {@code package@schemaVersion} has major version 1 */
    public boolean isSchemaVersionSupported() {
        String schema = root.getAttribute("schemaVersion").trim();
        return schema.matches("\\d+(\\.\\d+)*") && Integer.valueOf(1).equals(new VersionDescriptor(schema).major);
    }

    public String getPackVendor() {
        return childText(root, "vendor");
    }

    public String getPackName() {
        return childText(root, "name");
    }

    public String getPackDescription() {
        return childText(root, "description");
    }

    public String getPackLicense() {
        return childText(root, "license");
    }

    /** @return the release with the highest version (the first one on a tie), never null */
    public Release getLatestRelease() {
        Release latest = null;
        for (Release release : list("releases", "release", Release::new)) {
            if (latest == null || new VersionDescriptor(release.getVersion())
                    .isHigherThan(new VersionDescriptor(latest.getVersion()))) {
                latest = release;
            }
        }
        return latest == null ? new Release() : latest;
    }

    public String getLatestReleaseVersion() {
        return getLatestRelease().getVersion();
    }

    public List<String> getKeywordList() {
        return list("keywords", "keyword", PdscPackages::text);
    }

    public List<Api> getApiList() {
        return list("apis", "api", Api::new);
    }

    public List<Condition> getConditionList() {
        return list("conditions", "condition", Condition::new);
    }

    /**
     * @param flatten ignored: bundled components are always returned with the plain ones
     * @return a new list of every component, in document order
     */
    public List<Component> getComponentList(boolean flatten) {
        List<Component> components = new ArrayList<>();
        String vendor = getPackVendor();
        for (Element group : children(root, "components")) {
            for (Element child : children(group, null)) {
                if (child.getTagName().equals("component")) {
                    components.add(new Component(child, null, vendor));
                } else if (child.getTagName().equals("bundle")) {
                    for (Element comp : children(child, "component")) {
                        components.add(new Component(comp, child, vendor));
                    }
                }
            }
        }
        return components;
    }

    public String getPackDvendor() {
        return root.getAttribute("Dvendor");
    }

    public String getPackDname() {
        return root.getAttribute("Dname");
    }

    public String getPackDcore() {
        return root.getAttribute("Dcore");
    }

    public String getPackTcompiler() {
        return root.getAttribute("Tcompiler");
    }

    public List<com.st.components.pdscmanager.xml.requirements.Package> getRequiredPackagesList() {
        return requirements("packages", "package", com.st.components.pdscmanager.xml.requirements.Package::new);
    }

    public List<Language> getRequiredLanguagesList() {
        return requirements("languages", "language", Language::new);
    }

    public List<Compiler> getRequiredCompilersList() {
        return requirements("compilers", "compiler", Compiler::new);
    }

    public List<TaxonomyDescription> getTaxonomyDescriptionList() {
        return list("taxonomy", "description", TaxonomyDescription::new);
    }

    /** Maps every {@code /package/<group>/<item>} element. */
    private <T> List<T> list(String group, String item, Function<Element, T> reader) {
        List<T> result = new ArrayList<>();
        for (Element parent : children(root, group)) {
            for (Element element : children(parent, item)) {
                result.add(reader.apply(element));
            }
        }
        return result;
    }

    /** Maps every {@code /package/requirements/<group>/<item>} element. */
    private <T> List<T> requirements(String group, String item, Function<Element, T> reader) {
        List<T> result = new ArrayList<>();
        for (Element requirements : children(root, "requirements")) {
            for (Element parent : children(requirements, group)) {
                for (Element element : children(parent, item)) {
                    result.add(reader.apply(element));
                }
            }
        }
        return result;
    }

    /**
     * @param parent parent element
     * @param tag child tag name, or null for every child element
     * @return the child elements of {@code parent} with that tag, in document order
     */
    public static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** @return the trimmed text of the first child with that tag, "" when absent */
    public static String childText(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? "" : text(found.get(0));
    }

    /** @return the trimmed text content of the element */
    public static String text(Element element) {
        return element.getTextContent().trim();
    }
}
