package com.st.microxplorer.mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefComponent;
import com.st.microxplorer.codegenerator.SubComponent;

/**
 * Stands in for the host program's third-party IP: the IP of one software pack in the Mcu. Its
 * modes, parameters, reference modes, configs and reference components come from the pack's IP
 * definition files (written by MxPackages); it keeps the parameter values, the modes in use and
 * what the plug-in stores on it to read back (what it only sets, such as compiler, language,
 * cores, vendor classes or module name, is not kept), and it owns the name normalisation shared
 * with the plug-in.
 */
public class ThirdPartySw extends Middleware {
    private static final Logger LOGGER = LogManager.getLogger(ThirdPartySw.class);
    private static final List<String[]> CODE_TEMPLATES = new ArrayList<>();

    private final String packName;
    private String contextShortName = "";
    private String dbPath = "";
    private String description = "";
    private String license = "";
    private boolean populated;
    private boolean incompatible;
    private String diagnostic = "";
    private List<String> peripherals = new ArrayList<>();
    private final List<String> semaphores = new ArrayList<>();
    private final List<String> conditions = new ArrayList<>();
    private final Map<String, List<String>> rteComponents = new HashMap<>();
    private SwPackDescription swPackDescription;
    private final List<String> migrationResult = new ArrayList<>();

    private final Map<String, RefParameter> refParameters = new LinkedHashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, RefMode> refModes = new HashMap<>();
    private final Map<String, Config> configs = new HashMap<>();
    private final List<RefComponent> refComponents = new ArrayList<>();
    /** value key -> bundle, class, group, sub, variant */
    private final Map<String, String[]> valueKeys = new HashMap<>();

    /**
     * Builds the IP of pack {@code packFullName} (vendor.name.version) from its IP definition
     * files; a missing file gives no modes (or no configs).
     */
    public ThirdPartySw(String packFullName, String instanceName, File modesFile, File configsFile) {
        super(packFullName, instanceName, part(packFullName, 2));
        packName = part(packFullName, 1);
        readModes(modesFile);
        readConfigs(configsFile);
    }

    /** Part {@code index} of vendor.name.version, or "". */
    static String part(String packFullName, int index) {
        String[] parts = packFullName.split("\\.", 3);
        return parts.length > index ? parts[index] : "";
    }

    private static Element root(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            LOGGER.error("Cannot read the IP definition " + file + ": " + e.getMessage());
            return null;
        }
    }

    private void readModes(File file) {
        Element root = root(file);
        if (root == null) {
            return;
        }
        for (Element mode : PdscPackages.children(root, "mode")) {
            // A mode may give an internal name of its own; its reference mode and config go by it.
            String modeName = mode.hasAttribute("internalName") ? mode.getAttribute("internalName") : mode.getAttribute("name");
            getAvailableModes().add(new Mode(mode.getAttribute("name"), modeName));
            List<String> paramNames = new ArrayList<>();
            for (Element p : PdscPackages.children(mode, "parameter")) {
                List<String> variants = new ArrayList<>();
                for (Element v : PdscPackages.children(p, "value")) {
                    variants.add(v.getTextContent());
                }
                RefParameter param = new RefParameter(p.getAttribute("name"), p.getAttribute("default"));
                refParameters.put(param.getName(), param);
                paramNames.add(param.getName());
                String[] c = {p.getAttribute("bundle"), p.getAttribute("class"), p.getAttribute("group"),
                        p.getAttribute("sub")};
                if (variants.isEmpty()) {
                    valueKeys.put(param.getName() + "Jjtrue", new String[] {c[0], c[1], c[2], c[3], ""});
                }
                for (String v : variants) {
                    valueKeys.put(param.getName() + "Jj" + v + ":" + v, new String[] {c[0], c[1], c[2], c[3], v});
                }
            }
            refModes.put(modeName, new RefMode(paramNames));
        }
    }

    private static MwFile file(Element f) {
        return new MwFile(f.getAttribute("name"), f.getAttribute("category"), f.getAttribute("attr"),
                f.getAttribute("condition"), f.getAttribute("path"));
    }

    private void readConfigs(File file) {
        Element root = root(file);
        if (root == null) {
            return;
        }
        for (Element config : PdscPackages.children(root, "config")) {
            List<String> keys = new ArrayList<>();
            for (Element key : PdscPackages.children(config, "key")) {
                keys.add(key.getTextContent());
            }
            configs.put(config.getAttribute("mode"), new Config(keys));
        }
        for (Element rc : PdscPackages.children(root, "refComponent")) {
            RefComponent ref = new RefComponent(rc.getAttribute("class"), rc.getAttribute("group"));
            for (Element f : PdscPackages.children(rc, "file")) {
                ref.getFiles().add(file(f));
            }
            for (Element sc : PdscPackages.children(rc, "subComponent")) {
                SubComponent sub = new SubComponent(sc.getAttribute("sub"), sc.getAttribute("variant"));
                for (Element f : PdscPackages.children(sc, "file")) {
                    sub.getFiles().add(file(f));
                }
                ref.getSubComponents().add(sub);
            }
            refComponents.add(ref);
        }
    }

    // ---- names shared with the plug-in

    /**
     * Keeps [A-Za-z0-9_] and writes any other char as "Zz" plus 2 uppercase hex digits, or "ZzU"
     * plus 4 hex digits above 0xFF. The result only holds [A-Za-z0-9_], so normalising twice
     * changes nothing.
     */
    public static String normalizePdscString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            } else if (c <= 0xFF) {
                sb.append(String.format("Zz%02X", (int) c));
            } else {
                sb.append(String.format("ZzU%04X", (int) c));
            }
        }
        return sb.toString();
    }

    /** Reverses {@link #normalizePdscString(String)}. */
    public static String unnormalizePdscString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("ZzU", i) && isHex(text, i + 3, 4)) {
                sb.append((char) Integer.parseInt(text.substring(i + 3, i + 7), 16));
                i += 7;
            } else if (text.startsWith("Zz", i) && isHex(text, i + 2, 2)) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 4), 16));
                i += 4;
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from, int count) {
        if (from + count > text.length()) {
            return false;
        }
        for (int i = from; i < from + count; i++) {
            if (Character.digit(text.charAt(i), 16) < 0 || Character.isLowerCase(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the class or the group (unnormalised) is "Application", ignoring case. */
    public static boolean isAnApplicationComponent(String bundle, String cClass, String cGroup) {
        return "Application".equalsIgnoreCase(unnormalizePdscString(cClass))
                || "Application".equalsIgnoreCase(unnormalizePdscString(cGroup));
    }

    // ---- static code-generation stores

    /** The stand-in keeps no RTE code input, so there is nothing to clear. */
    public static void clearRteCodeInput() {
    }

    /** The stand-in keeps no component semaphore files, so there is nothing to create. */
    public static void createComponentSemaphore() {
    }

    public static void clearCodeTemplateList() {
        CODE_TEMPLATES.clear();
    }

    /** The template files collected for code generation: instance, file, category. */
    public static List<String[]> getCodeTemplateList() {
        return Collections.unmodifiableList(CODE_TEMPLATES);
    }

    public void addThirdPartyTemplateComponent(String instance, String file, String category) {
        CODE_TEMPLATES.add(new String[] {instance, file, category});
    }

    // ---- identity and stored state

    /** The pack full name, under which the pack definition is found. */
    public String getUserName() {
        return getName();
    }

    public String getPackName() {
        return packName;
    }

    public String getContextShortName() {
        return contextShortName;
    }

    public void setContextShortName(String contextShortName) {
        this.contextShortName = contextShortName == null ? "" : contextShortName;
    }

    public void updateContext(String contextShortName) {
        setContextShortName(contextShortName);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public void setRootFolder(String rootFolder) {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public boolean isPopulated() {
        return populated;
    }

    public void setPopulated(boolean populated) {
        this.populated = populated;
    }

    public void setCompiler(String name, String version) {
    }

    public void setLanguage(String name, String version) {
    }

    public void setSupportedCores(List<String> cores) {
    }

    public String getDiagnostic() {
        return diagnostic;
    }

    public void setDiagnostic(String diagnostic) {
        this.diagnostic = diagnostic;
    }

    public List<String> getPeripherals() {
        return peripherals;
    }

    public void setPeripherals(List<String> peripherals) {
        this.peripherals = new ArrayList<>(peripherals);
    }

    public void clearPeripherals() {
        peripherals.clear();
    }

    public List<String> getSemaphores() {
        return semaphores;
    }

    public void setSemaphore(String semaphore) {
        semaphores.add(semaphore);
    }

    public List<String> getConditions() {
        return conditions;
    }

    public void addConditions(String condition) {
        conditions.add(condition);
    }

    public void addMwName(List<String> names) {
    }

    public void addVendorClass(String key, String vendor) {
    }

    public List<String> getRteComponents(String mode) {
        return rteComponents.getOrDefault(mode, new ArrayList<>());
    }

    public void setRteComponents(String mode, List<String> lines) {
        rteComponents.put(mode, new ArrayList<>(lines));
    }

    public void addRteComponents(String mode, List<String> lines) {
        rteComponents.computeIfAbsent(mode, m -> new ArrayList<>()).addAll(lines);
    }

    public void clearRteComponents() {
        rteComponents.clear();
    }

    public void setHasAnApplicativeComponent() {
    }

    /** The stand-in knows no module names. */
    public String searchModuleName(String bundle, String cClass, String cGroup, String cSub, String variant) {
        return "";
    }

    public void setModuleName(String moduleName) {
    }

    public void setIncompatible() {
        incompatible = true;
    }

    public boolean isIncompatible() {
        return incompatible;
    }

    public SwPackDescription getSwPackDescription() {
        return swPackDescription;
    }

    public void setCmpDescription(SwPackDescription description) {
        swPackDescription = description;
    }

    public void setIsMigrable(boolean migrable) {
    }

    /** Resets compiler, language, cores, vendor classes and middleware names, none of which is kept. */
    public void clear() {
    }

    /** Leaves every parameter unset and hides and unsets all modes. */
    public void clean() {
        values.clear();
        for (Mode mode : getAvailableModes()) {
            mode.setModeVisible(false);
            mode.setSet(false);
        }
    }

    // ---- modes and parameters

    public Mode getMode(String modeName) {
        for (Mode mode : getAvailableModes()) {
            if (mode.getName().equals(modeName)) {
                return mode;
            }
        }
        return null;
    }

    public List<Mode> getModesSet() {
        List<Mode> set = new ArrayList<>();
        for (Mode mode : getAvailableModes()) {
            if (mode.isSet()) {
                set.add(mode);
            }
        }
        return set;
    }

    public List<Mode> getAllModesSet() {
        return getModesSet();
    }

    public boolean isChecked(String modeName) {
        Mode mode = getMode(modeName);
        return mode != null && mode.isModeVisible();
    }

    /** Sets exactly the given modes. */
    public void updateInUseMode(List<String> modeNames) {
        for (Mode mode : getAvailableModes()) {
            mode.setSet(modeNames.contains(mode.getName()));
        }
    }

    public RefParameter getRefParameter(String name) {
        return refParameters.get(name);
    }

    public List<RefParameter> getAllRefParameters() {
        return new ArrayList<>(refParameters.values());
    }

    /** The current value, or null if the parameter was never set. */
    public String getParameterValue(RefParameter param) {
        return param == null ? null : values.get(param.getName());
    }

    public String getParameterValue(String name, Object context) {
        return values.get(name);
    }

    public boolean setParameterValueNoFire(String name, String value) {
        if (!refParameters.containsKey(name)) {
            return false;
        }
        values.put(name, value);
        return true;
    }

    /** @return false for an unknown parameter; the original value is not kept */
    public boolean initOriginalParameterValueMap(String name, String value) {
        return refParameters.containsKey(name);
    }

    // ---- code-generation view

    public RefMode getThirdPartyRefMode(String mode) {
        return refModes.get(mode);
    }

    public Config getRefConfig(String mode) {
        return configs.get(mode);
    }

    public List<RefComponent> getListOfRefComponents() {
        return refComponents;
    }

    public boolean isRefComponentExist(Config config, String valueKey) {
        return config.getValueKeys().contains(valueKey);
    }

    private String valueKeyPart(String valueKey, int index) {
        String[] tuple = valueKeys.get(valueKey);
        return tuple == null ? "" : tuple[index];
    }

    public String getParameterBundle(String valueKey) {
        return valueKeyPart(valueKey, 0);
    }

    public String getParameterClass(String valueKey) {
        return valueKeyPart(valueKey, 1);
    }

    public String getParameterGroup(String valueKey) {
        return valueKeyPart(valueKey, 2);
    }

    public String getParameterSubGroup(String valueKey) {
        return valueKeyPart(valueKey, 3);
    }

    public String getParameterVariant(String valueKey) {
        return valueKeyPart(valueKey, 4);
    }

    /** Stand-in choice: every file condition counts as resolved. */
    public boolean conditionIsResolved(String fileCondition) {
        return true;
    }

    // ---- migration

    /**
     * Copies every set parameter value to the parameter of the same name of {@code target}; a
     * parameter the target lacks is reported in its migration result.
     */
    public boolean migrate(ThirdPartySw target) {
        boolean complete = true;
        for (RefParameter p : refParameters.values()) {
            String value = values.get(p.getName());
            if (value != null && !target.setParameterValueNoFire(p.getName(), value)) {
                target.migrationResult.add("Parameter " + p.getName() + " not found in " + target.getName());
                complete = false;
            }
        }
        return complete;
    }

    /** Sets each known parameter from keys "...&lt;sep&gt;param". */
    public void migrate(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            String param = key.substring(key.lastIndexOf('.') + 1);
            if (refParameters.containsKey(param)) {
                values.put(param, properties.getProperty(key));
            }
        }
    }

    public List<String> getMigrationResult() {
        return migrationResult;
    }

    /** "instance.param" to value, for the parameters that are set. */
    public Properties getPropertiesSavedInIOC() {
        Properties properties = new Properties();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() != null) {
                properties.setProperty(getInstanceName() + "." + e.getKey(), e.getValue());
            }
        }
        return properties;
    }
}
