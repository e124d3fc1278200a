package com.st.microxplorer.plugins.thirdparty;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.microxplorer.mcu.SwPackApiDescription;
import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDescription;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.SwPackModeDescription;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the SwPackDescription interface dedicated to PDSC files.
 * A PDSC file can be seen as a collection of software components organized in packs.
 */
public class ThirdPartySwPackDescription implements SwPackDescription {

  /**
   * Implementation of a component description.
   */
  public static class ThirdPartySwPackComponentDescription implements SwPackComponentDescription {

    /**
     * Model component where data are extracted.
     */
    private final ModelComponent component;

    /**
     * Name of the parameter which is linked to the component selection.
     */
    private final String refParam;

    /**
     * Initial parameter value to apply when the component is selected in testing mode.
     */
    private final String initialValue;

    /**
     * Default parameter value to apply when the component is unselected in testing mode.
     */
    private final String defaultValue;

    /**
     * Create a new component with the associated reference parameter information given when the SW component is select in testing mode.
     *
     * @param component a model component to process.
     * @param refParam name of the reference parameter associated to the component selection in testing mode.
     * @param initialValue initial value for reference parameter when component is selected.
     * @param defaultValue default value for reference parameter when component is unselected.
     */
    public ThirdPartySwPackComponentDescription(ModelComponent component, String refParam, String initialValue, String defaultValue) {
      // The fields keep the references passed in. This class makes no copies, so the getters
      // return exactly what the caller supplied, including null.
      this.component = component;
      this.refParam = refParam;
      this.initialValue = initialValue;
      this.defaultValue = defaultValue;
    }

    /**
     * Get the component vendor, as described in the Cclass or the pack.
     *
     * @return the vendor name.
     */
    @Override
    public String getVendor() {
      return component.getVendor();
    }

    /**
     * Get the component class.
     *
     * @return the class name.
     */
    public String getPdscClass() {
      return component.getPdscClass();
    }

    /**
     * Get the component group name. If a subgroup exist, this is a component group.
     *
     * @return the group name.
     */
    @Override
    public String getGroup() {
      return component.getGroup();
    }

    /**
     * Get the component subgroup. If the subgroup does not exist, this is a component group.
     *
     * @return the subgroup name or null if not applicable.
     */
    @Override
    public String getSubgroup() {
      return component.getSubGroup();
    }

    /**
     * Get the component variant as described in the Cclass section.
     *
     * @return a variant name, or null if not applicable.
     */
    @Override
    public String getVariant() {
      return component.getVariant();
    }

    /**
     * Get the component version.
     *
     * @return a version in format major.minor.patch.
     */
    public String getVersion() {
      return component.getVersion();
    }

    /**
     * Get the component API version.
     *
     * @return a version in format major.minor.patch, or null if not used.
     */
    public String getApiVersion() {
      return component.getApiVersion();
    }

    /**
     * Get the component description.
     *
     * @return the description as in a human readable format.
     */
    public String getDescription() {
      return component.getDescription();
    }

    /**
     * Get a path to the associated doc, if any.
     *
     * @return a path to a documentation file, or null if not used.
     */
    public String getDocumentation() {
      return component.getDoc();
    }

    /**
     * Get a path to the doc associated to the component condition, if any.
     *
     * @return a path list to a component documentation file, or null if not used.
     */
    public List<String> getComponentsDoc() {
      return component.getComponentsDoc();
    }

    /**
     * Get a diagnostic message, such as why condition is not fulfilled.
     *
     * @return a diagnostic message.
     */
    public String getDiagnostic() {
      return component.getDiagnostic();
    }

    /**
     * Get diagnostic severity, associated to the diagnostic message.
     *
     * @return a severity.
     */
    public SwPackDiagnosticSeverity getSeverity() {
      return component.getSeverity();
    }

    /**
     * Get the name of the reference parameter, if defined in the PDSC component description.
     *
     * @return a parameter name or null if no parameter is used.
     */
    @Override
    public String getRefParamName() {
      return refParam;
    }

    /**
     * Get the initial value of the Reference parameter.
     *
     * @return the initial value (when component is selected in testing mode)
     */
    public String getRefParamInitialValue() {
      return initialValue;
    }

    /**
     * Get the default value of the Reference parameter.
     *
     * @return the default value (when component is unselected in testing mode)
     */
    public String getRefParamDefaultValue() {
      return defaultValue;
    }

    /**
     * Get the list of peripheral shared by the component.
     *
     * @return a set of peripheral name.
     */
    public Set<String> getPeripherals() {
      return component.getPeripheral();
    }

  }

  /**
   * Implementation of an API description.
   */
  public static class ThirdPartySwPackApiDescription implements SwPackApiDescription {

    /**
     * File list defining the API. The path are relative to the repository root.
     */
    private final List<String> files;

    /**
     * Class name for the associated component.
     */
    private final String pdscClass;

    /**
     * Group name for the associated component.
     */
    private final String group;

    /**
     * API identifier, built as class:group.
     */
    private final String id;

    /**
     * Create a new api description.
     *
     * @param api an API description f a pdsc model.
     */
    public ThirdPartySwPackApiDescription(Api api) {
      this.pdscClass = api.getCClass();
      this.group = api.getGroup();
      // The file list is kept exactly as the API returns it. This class adds no copy, so later
      // changes to that list show through getFiles().
      this.files = api.getFilesPathList();
      // The id is the class and group joined by ':', e.g. class "Device" and group "Startup" give
      // "Device:Startup". Java string concatenation writes a null part as the text "null".
      this.id = this.pdscClass + ":" + this.group;
    }

    /**
     * Get the component class giving access to the API.
     *
     * @return the class name.
     */
    public String getPdscClass() {
      return pdscClass;
    }

    /**
     * Get the component group which gives access to the API.
     *
     * @return the group name.
     */
    public String getGroup() {
      return group;
    }

    /**
     * Get the list of interface file defining the associated API. Those file path are relative to the repository root.
     *
     * @return a list of path.
     */
    public List<String> getFiles() {
      return files;
    }

    /**
     * Get an API identifier based on class + group.
     *
     * @return a class:group patter.
     */
    public String getId() {
      return id;
    }

  }

  /**
   * Implementation of a testing mode description.
   */
  public static class ThirdPartySwPackModeDescription implements Comparable<ThirdPartySwPackModeDescription>, SwPackModeDescription {

    /**
     * Model component where data are extracted.
     */
    private final ModelComponent component;

    /**
     * List if components used to build the mode.
     */
    public final List<SwPackComponentDescription> subComponents = new ArrayList<>();

    /**
     * List if api associates to the mode component selection.
     */
    public final List<SwPackApiDescription> apis = new ArrayList<>();

    /**
     * determine the order of the mode in the list.
     */
    public final Integer index;

    /**
     * Path to the repository.
     */
    private String repository = "";

    /**
     * Name of the mode, as displayed in the testing parameter combo box.
     */
    private final String modeName;

    /**
     * Internal name, used to identify each mode and store them in a map.
     */
    private final String internalModeName;

    /**
     * Create a new testing mode, which define a set of components, based on a model component.
     *
     * @param component a model component to process.
     * @param modeName name of the testing mode, as displayed in the testing parameter combo box.
     * @param internalModeName internal name, used to identify each mode and store them in a map.
     * @param index used to determine the list order.
     */
    public ThirdPartySwPackModeDescription(ModelComponent component, String modeName, String internalModeName, int index) {
      // The index is stored boxed so compareTo can delegate to Integer.compareTo. It is the only
      // key used for ordering modes.
      this.index = index;
      this.component = component;
      this.modeName = modeName;
      this.internalModeName = internalModeName;
    }

    /**
     * Get the mode vendor, as described in the Cclass or the pack.
     *
     * @return the vendor name.
     */
    public String getVendor() {
      return component.getVendor();
    }

    /**
     * Get the pack vendor, representing the editor of the PDSC descriptor.
     *
     * @return the vendor name.
     */
    public String getPackVendor() {
      return component.getPackVendor();
    }

    /**
     * Get the pack name, regrouping components constituting an SW Pack.
     *
     * @return the pack name.
     */
    public String getPackName() {
      return component.getPackName();
    }

    /**
     * Get the pack version number.
     *
     * @return the PDSC version.
     */
    public String getPackVersion() {
      return component.getPackVersion();

    }

    /**
     * Get the mode bundle associated to the mode, if any. A bundle is a group of components, which defines a high level feature.
     *
     * @return a bundle name or null if no bundle relates to the current mode.
     */
    public String getBundle() {
      return component.getBundle();
    }

    /**
     * Get the mode class.
     *
     * @return the class name.
     */
    public String getPdscClass() {
      return component.getPdscClass();
    }

    /**
     * Get the mode group, which relates to the mode class.
     *
     * @return a group name.
     */
    public String getGroup() {
      return component.getGroup();
    }

    /**
     * Get a diagnostic message, such as why condition is not fulfilled.
     *
     * @return a diagnostic message.
     */
    public String getDiagnostic() {
      return component.getDiagnostic();
    }

    /**
     * Get the repository path for the current pack.
     *
     * @return a path.
     */
    public String getRepository() {
      return repository;
    }

    /**
     * Get the mode name, as displayed in the testing parameter combo box.
     *
     * @return a mode name
     */
    @Override
    public String getModeName() {
      return modeName;
    }

    /**
     * Get the internal mode name, used to identify each mode and store them in a map.
     *
     * @return a string, unique for all testing mode set.
     */
    public String getInternalModeName() {
      return internalModeName;
    }

    /**
     * Set the repository path for the current pack. Path cannot set to null.
     *
     * @param path a path to apply.
     */
    @Override
    public void setRepository(String path) {
      // A null path is ignored, so the repository keeps its last non-null value. Before the first
      // call, that value is "".
      if (path != null) {
        this.repository = path;
      }
    }

    /**
     * Add a component description to the testing mode.
     *
     * @param component an SW component to add to the mode. Object component must be compatible with the currently used implementation.
     * @param refParam name of the reference parameter associated to the component selection in testing mode.
     * @param initialValue initial value for reference parameter when component is selected.
     * @param defaultValue default value for reference parameter when component is unselected.
     * @return true if added.
     */
    @Override
    public boolean addComponentDescription(Object component, String refParam, String initialValue, String defaultValue) {
      boolean status = false;
      // Only ModelComponent instances are accepted. Any other object, including null, adds nothing
      // and returns false.
      if (component instanceof ModelComponent) {
        subComponents.add(new ThirdPartySwPackComponentDescription((ModelComponent) component, refParam, initialValue, defaultValue));
        status = true;
      }
      return status;
    }

    /**
     * Get the list of components, as current used in data model.
     *
     * @return a list holding the data model.
     */
    @Override
    public List<SwPackComponentDescription> getComponentDescriptions() {
      // This returns the live list, so callers that add or remove entries change this mode
      // directly.
      return subComponents;
    }

    /**
     * Add a list of API to the current testing mode.
     *
     * @param apis a list of API descriptions.
     */
    @Override
    public void addApiDescriptions(List<Api> apis) {
      // API descriptions are appended, never replaced. Repeated calls accumulate entries, and
      // duplicates are kept.
      for (Api api : apis) {
        this.apis.add(new ThirdPartySwPackApiDescription(api));
      }
    }

    /**
     * Get the list of API descriptions associated to the mode.
     *
     * @return a list of API descriptions.
     */
    @Override
    public List<SwPackApiDescription> getApiDescriptions() {
      return apis;
    }

    /**
     * Compare the current testing mode to another one.
     *
     * @param o object to compare with.
     * @return a value in the range (-1, 0 or 1).
     */
    @Override
    public int compareTo(ThirdPartySwPackModeDescription o) {
      // Ordering depends only on index. Two modes with the same index compare as 0, whatever their
      // names or components.
      return this.index.compareTo(o.index);
    }

    /**
     * Extract a component vendor using the testing mode component list, base on the
     * component group, subgroup and variant.
     *
     * @param group a group.
     * @param subGroup subgroup or an empty string.
     * @param variant variant or an empty string.
     *
     * @return the corresponding vendor, or the mode vendor if not found.
     */
    @Override
    public String getComponentVendor(String group, String subGroup, String variant) {

      // The first sub-component that matches wins, so list order decides between several matches.
      // The group must always match exactly. An empty subGroup or variant matches anything, e.g.
      // ("Net", "", "") returns the vendor of the first "Net" component.
      for (SwPackComponentDescription subComponent : subComponents) {
        // group is dereferenced directly, so a null group throws NullPointerException. subGroup
        // and variant must also be non-null because isEmpty() is called on them.
        if (!group.equals(subComponent.getGroup())) {
          continue;
        }
        if (!subGroup.isEmpty() && !subGroup.equals(subComponent.getSubgroup())) {
          continue;
        }
        if (!variant.isEmpty() && !variant.equals(subComponent.getVariant())) {
          continue;
        }
        return subComponent.getVendor();
      }
      // If no sub-component matches, or the list is empty, the result falls back to the mode's own
      // vendor.
      return this.getVendor();
    }

    /**
     * Get a string representing the SW pack, use for debugging or logging purpose.
     *
     * @return a concatenation of item strings, joined by a ':' character.
     */
    public String toDebugString() {

      // The field order is fixed: pack vendor, pack name, pack version, vendor, class, bundle,
      // group. Debug and log output depends on this order.
      List<String> items = new ArrayList<>();

      items.add(this.getPackVendor());
      items.add(this.getPackName());
      items.add(this.getPackVersion());
      items.add(this.getVendor());
      items.add(this.getPdscClass());
      items.add(this.getBundle());
      items.add(this.getGroup());

      // StringUtils.join writes null items as empty text. With no bundle, the output looks like
      // "V:P:1.0.0:V:C::G", with an empty slot between class and group.
      return StringUtils.join(items, ':');
    }

  }

  /**
   * Ordered map holding the list of modes, indexed by a modeName.
   */
  private final Map<String, SwPackModeDescription> modes = new TreeMap<>();

  /**
   * Pack repository path.
   */
  private final String repository;

  /**
   * Associates the current SW component collection with a repository folder.
   *
   * @param repository a folder path.
   */
  public ThirdPartySwPackDescription(String repository) {
    this.repository = repository;
  }

  /**
   * Get the repository for the current pack.
   *
   * @return a path.
   */
  public String getRepository() {
    return repository;
  }

  /**
   * Get the testing mode linked to the given mode name.
   *
   * @param modeName a mode name.
   * @return a testing mode.
   */
  @Override
  public SwPackModeDescription getModeDescription(String modeName) {
    // Returns null for an unknown mode name. The map is a TreeMap, so a null modeName throws
    // NullPointerException.
    return modes.get(modeName);
  }

  /**
   * Get the testing mode collection.
   *
   * @return a collection holding the data model.
   */
  @Override
  public Collection<SwPackModeDescription> getModeDescriptions() {
    // This is a live view of the map, iterated in the TreeMap's key order of mode names, not by
    // each mode's index.
    return modes.values();
  }

  /**
   * Add a testing mode from an object.
   *
   * @param modeName name of the associated mode.
   * @param internalModeName internal name, used to identify each mode and store them in a map.
   * @param component a testing mode component, representing the testing mode.
   *
   * @return the created mode if added, null otherwise.
   */
  @Override
  public SwPackModeDescription addModeDescription(String modeName, String internalModeName, Object component) {

    if (component instanceof ModelComponent) {
      // The index is computed from the size before insertion, so the first mode gets -1, the
      // second 0, and so on. Re-adding an existing name does not grow the map, so that index
      // repeats.
      SwPackModeDescription modeDescription = new ThirdPartySwPackModeDescription((ModelComponent) component, modeName, internalModeName, modes.size() - 1);
      // Modes are keyed by modeName, not by internalModeName. Adding the same modeName again
      // replaces the earlier mode.
      modes.put(modeName, modeDescription);
      return modeDescription;
    } else {
      // Non-ModelComponent objects, including null, are not stored, and the caller receives null.
      return null;
    }
  }

  /**
   * Remove all testing modes.
   */
  @Override
  public void removeAllModes() {
    modes.clear();
  }

}
