package com.st.ipmodeconfigmanager.xml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.microxplorer.mcu.ThirdPartySw;

/**
 * Stands in for the host program's IP-definition generator of a software pack. From the pack's
 * components it writes one mode per component mode name, one parameter per component parameter
 * name (names as ThirdPartySw.normalizePdscString gives them) and the reference components with
 * their files, in the stand-in's own plain XML:
 * <pre>
 * _Modes.xml:   &lt;ipModes pack&gt;&lt;mode name&gt;&lt;parameter name bundle class group sub default&gt;&lt;value/&gt;*
 * _Configs.xml: &lt;ipConfigs pack&gt;&lt;config mode&gt;&lt;key/&gt;* ... &lt;refComponent class group&gt;&lt;file .../&gt;*
 *               &lt;subComponent sub variant&gt;&lt;file name category attr condition path/&gt;*
 * </pre>
 * A pack that ships its own mode and config files has them copied instead; there a mode may
 * also have an internalName, which its config then names.
 */
public class MxPackages {
    private static final Logger LOGGER = LogManager.getLogger(MxPackages.class);

    private final String fullName;
    private String ipModesFileName;
    private String ipConfigsFileName;
    private final List<Component> components = new ArrayList<>();
    private File modesSource;
    private File configsSource;
    private final List<String> modeSchemaErrors = new ArrayList<>();
    private final List<String> configSchemaErrors = new ArrayList<>();

    /** One parameter of the definition: normalised bundle, class, group, sub, its variants and default. */
    private static final class Parameter {
        final String[] component;
        final List<String> variants = new ArrayList<>();
        String defaultVariant;

        Parameter(String... component) {
            this.component = component;
        }

        String defaultValue() {
            if (variants.isEmpty()) {
                return "false";
            }
            return defaultVariant != null ? defaultVariant : variants.get(0);
        }
    }

    public MxPackages(String vendor, String name, String version, ConditionMgr conditionMgr, TaxonomyMgr taxonomyMgr,
            String repository) {
        this.fullName = vendor + "." + name + "." + version;
    }

    public void setIpModesFileName(String path) {
        ipModesFileName = path;
    }

    public void setIpConfigsFileName(String path) {
        ipConfigsFileName = path;
    }

    /** Records a component for generation; false when it has no class or no group. */
    public boolean addComponent(Component component) {
        if (component.getCclass().isEmpty() || component.getCgroup().isEmpty()) {
            return false;
        }
        components.add(component);
        return true;
    }

    /**
     * Finds the *_Modes.xml and *_Configs.xml files the given component lists under the pack
     * folder; true when both exist. Their XML errors are collected.
     */
    public boolean getIpModeConfigNamesFromPdsc(String packFolder, Component component) {
        File modes = null;
        File configs = null;
        for (LibraryFile file : component.getFilesList()) {
            if (file.getName().endsWith("_Modes.xml")) {
                modes = new File(packFolder, file.getName());
            } else if (file.getName().endsWith("_Configs.xml")) {
                configs = new File(packFolder, file.getName());
            }
        }
        if (modes == null || configs == null || !modes.isFile() || !configs.isFile()) {
            return false;
        }
        modesSource = modes;
        configsSource = configs;
        check(modesSource, modeSchemaErrors);
        check(configsSource, configSchemaErrors);
        return true;
    }

    private static void check(File file, List<String> errors) {
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (SAXParseException e) {
            errors.add(file.getName() + " line " + e.getLineNumber() + ": " + e.getMessage());
        } catch (Exception e) {
            errors.add(file.getName() + ": " + e.getMessage());
        }
    }

    public List<String> getModeSchemaErrorList() {
        return modeSchemaErrors;
    }

    public List<String> getConfigSchemaErrorList() {
        return configSchemaErrors;
    }

    /** The stand-in generates no reference conditions. */
    public void generateReferenceCondition() {
    }

    public void generateIpModes() {
        if (modesSource != null) {
            copy(modesSource, ipModesFileName);
            return;
        }
        Document doc = newDocument();
        Element root = add(doc, null, "ipModes", "pack", fullName);
        for (Map.Entry<String, Map<String, Parameter>> mode : parametersByMode().entrySet()) {
            Element modeElement = add(doc, root, "mode", "name", mode.getKey());
            for (Map.Entry<String, Parameter> p : mode.getValue().entrySet()) {
                String[] c = p.getValue().component;
                Element param = add(doc, modeElement, "parameter", "name", p.getKey(), "bundle", c[0], "class", c[1],
                        "group", c[2], "sub", c[3], "default", p.getValue().defaultValue());
                for (String variant : p.getValue().variants) {
                    add(doc, param, "value").setTextContent(variant);
                }
            }
        }
        write(doc, ipModesFileName);
    }

    public void generateIpConfigs() {
        if (configsSource != null) {
            copy(configsSource, ipConfigsFileName);
            return;
        }
        Document doc = newDocument();
        Element root = add(doc, null, "ipConfigs", "pack", fullName);
        for (Map.Entry<String, Map<String, Parameter>> mode : parametersByMode().entrySet()) {
            Element config = add(doc, root, "config", "mode", mode.getKey());
            for (Map.Entry<String, Parameter> p : mode.getValue().entrySet()) {
                if (p.getValue().variants.isEmpty()) {
                    add(doc, config, "key").setTextContent(p.getKey() + "Jjtrue");
                }
                for (String v : p.getValue().variants) {
                    add(doc, config, "key").setTextContent(p.getKey() + "Jj" + v + ":" + v);
                }
            }
        }
        Map<String, Element> refComponents = new LinkedHashMap<>();
        Map<String, Element> subComponents = new LinkedHashMap<>();
        for (Component cmp : components) {
            String key = cmp.getCbundle() + "\n" + cmp.getCclass() + "\n" + cmp.getCgroup();
            Element ref = refComponents.computeIfAbsent(key, k -> add(doc, root, "refComponent", "class",
                    n(cmp.getCclass()), "group", n(cmp.getCgroup())));
            Element parent = ref;
            if (!cmp.getCsub().isEmpty() || !cmp.getCvariant().isEmpty()) {
                parent = subComponents.computeIfAbsent(key + "\n" + cmp.getCsub() + "\n" + cmp.getCvariant(),
                        k -> add(doc, ref, "subComponent", "sub", n(cmp.getCsub()), "variant", n(cmp.getCvariant())));
            }
            for (LibraryFile file : cmp.getFilesList()) {
                if (!"doc".equals(file.getCategory())) {
                    add(doc, parent, "file", "name", file.getName(), "category", file.getCategory(), "attr",
                            file.getAttr(), "condition", file.getCondition(), "path", file.getPath());
                }
            }
        }
        write(doc, ipConfigsFileName);
    }

    private static String n(String text) {
        return ThirdPartySw.normalizePdscString(text);
    }

    /** Mode name -> parameter name -> parameter, in the order the components were added. */
    private Map<String, Map<String, Parameter>> parametersByMode() {
        Map<String, Map<String, Parameter>> modes = new LinkedHashMap<>();
        for (Component cmp : components) {
            String bundle = cmp.getCbundle();
            String mode = n(cmp.getCclass() + "Jj" + (bundle.isEmpty() ? cmp.getCgroup() : bundle));
            String param = n((bundle.isEmpty() ? "" : n(bundle) + "Cc") + cmp.getCclass() + "Jj" + cmp.getCgroup()
                    + (cmp.getCsub().isEmpty() ? "" : "Jj" + cmp.getCsub()));
            Parameter p = modes.computeIfAbsent(mode, m -> new LinkedHashMap<>()).computeIfAbsent(param,
                    k -> new Parameter(n(bundle), n(cmp.getCclass()), n(cmp.getCgroup()), n(cmp.getCsub())));
            if (!cmp.getCvariant().isEmpty()) {
                String variant = n(cmp.getCvariant());
                if (!p.variants.contains(variant)) {
                    p.variants.add(variant);
                }
                if (cmp.isDefaultVariant() && p.defaultVariant == null) {
                    p.defaultVariant = variant;
                }
            }
        }
        return modes;
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds element {@code tag} with attribute name/value pairs under {@code parent} (the document when null). */
    private static Element add(Document doc, Element parent, String tag, String... attributes) {
        Element element = doc.createElement(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            element.setAttribute(attributes[i], attributes[i + 1]);
        }
        if (parent == null) {
            doc.appendChild(element);
        } else {
            parent.appendChild(element);
        }
        return element;
    }

    private void write(Document doc, String path) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (Exception e) {
            LOGGER.error("Cannot write the IP definition of " + fullName + " to " + path + ": " + e.getMessage());
        }
    }

    private void copy(File source, String path) {
        try {
            Files.copy(source.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Cannot copy " + source + " to " + path + ": " + e.getMessage());
        }
    }
}
