/*
 * Wraps one parsed XmlComponent together with the ModelPack that owns it. Most getters delegate
 * either to the component or to the pack. An id built once in the constructor from eleven pack and
 * component fields serves as toString and appears in debug logs. Ordering compares a fixed
 * sequence of keys in turn. A component counts as disabled whenever any registered denier is
 * selected. Dependency status comes from the pack evaluating the component's condition, and is
 * then translated into a user message and a severity. Subclasses supply selection, peripherals,
 * labels and migration.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public abstract class ModelComponent implements Comparable<ModelComponent> {
	
	
	/**
	 * Declaration order sets compareTo's precedence, because values() iterates in that order. For
	 * example, two components with the same pack name and bundle but different pack versions are
	 * ordered by pack version before class is consulted. Reordering these constants changes sort
	 * order.
	 */
	private enum ComparisonItem {
		PACK_NAME,
		BUNDLE_NAME,
		PACK_VERSION,
		CLASS,
		GROUP,
		SUBGROUP,
		VERSION
	}
	
	private static final Logger LOGGER = LogManager.getLogger(ModelComponent.class);
	
	private final XmlComponent component;
	private final ModelPack pack;
	/**
	 * Computed on first call to getModeName and cached.
	 */
	private String modeName;
	/**
	 * Parsed from getVersion on first use and cached.
	 */
	private VersionDescriptor versionDescriptor;
	/**
	 * Holds the components whose selection disables this one; adding the same instance twice keeps
	 * a single entry.
	 */
	private final Set<ModelComponent> deniers = new HashSet<>();
	private final String id;
	/**
	 * Returned as the live list by getInternalMatchingcomponents, so changes made by a caller
	 * alter this component's state.
	 */
	private List<ModelThirdPartyComponent> internalMatching = new ArrayList<>();
	protected boolean selected = false;
	/**
	 * Starts true and changes only through setVerified; selected starts false and is left for
	 * subclasses to manage.
	 */
	protected boolean verified = true;


	protected ModelComponent(XmlComponent component,  ModelPack pack) {
		this.component = component;
		this.pack=pack;
		// Built last because buildId reads through both component and pack, which must already be
		// assigned; the id never changes afterwards.
		this.id = buildId();
	}


	public ModelPack getPack() {
		return pack;
	}


	/**
	 * shortcut for getPack().getName()
	 * @return component pack name
	 */
	public String getPackName() {
		return pack.getName();
	}

	/**
	 * shortcut for getPack().getVersion()
	 * @return component pack version 
	 */
	public String getPackVersion(){
		return pack.getVersion();
	}

	/**
	 * shortcut for getPack().getPackVersionDescriptor()
	 * @return the version descriptor of the pack 
	 */
	public VersionDescriptor getPackVersionDescriptor(){
		return pack.getPackVersionDescriptor();
	}

	/**
	 * shortcut for getPack().getVendor()
	 * @return the vendor name of the pack 
	 */
	public String getPackVendor(){
		return pack.getVendor();
	}  
	
	/**
	 * shortcut for getPack().getFullName()
	 * @return component pack name with version vendor etc 
	 */
	public String getPackFullName(){
		return pack.getFullName();
	}
	
	/**
	 * shorcut for ModelPack.getGlobalName()
	 * @return The pack name shared by all version
	 */
	public String getPackGlobalName(){
		return pack.getGlobalName();
	}

	/**
	 * shortcut for ModelPack.getInstanceName()
	 * @return the version of this pack
	 */
	public String getPackInstanceName(){
		return pack.getInstanceName();
	}

	/**
	 * Built once and cached: pdsc class, then the fixed separator "Jj", then the bundle, or the
	 * group when the bundle is empty, passed through ThirdPartySw.normalizePdscString. For
	 * example, class "Device" with an empty bundle and group "Startup" normalises
	 * "DeviceJjStartup". The bundle is dereferenced directly here, so it must be non-null.
	 */
	public String getModeName(){
		if(modeName==null){
			String pdscClass = component.getPdscClass();
			StringBuilder newModeName = new StringBuilder(pdscClass);
			newModeName.append("Jj");
			String bundle = component.getBundle();
			if (!bundle.isEmpty()) {
				newModeName.append(bundle);
			} else {
				newModeName.append(component.getGroup());
			}
			modeName = ThirdPartySw.normalizePdscString(newModeName.toString());
		}
		return modeName;
	}

	public String getPackDescription(){
		return pack.getPackDescription();
	}

	public boolean packIsSelected() {
		return pack.isSelected(); 
	}
	
	public boolean packIsIntegrated(){
		return pack.isIntegrated();
	}
	
	public boolean packIsCompatible(){
		return pack.isCompatible();
	}
	public String getPackCompatibilityHtmlDescription(){
		return pack.getCompatibilityHtmlDescription();
	}

	public abstract boolean packIsInPreferences();

	public boolean packIsDeprecated() {
		return pack.isDeprecated();
	}

	public boolean packIsDownloaded(){
		return pack.isDownloaded();
	}

	public boolean packHasErrors() {
		return pack.hasErrors();
	}

	public String getPackDeprecationDate() {
		return pack.getDeprecationDate();
	}

	public boolean packHasReplacement(){
		return pack.hasReplacement();
	}

	public String getPackReplacement() {
		return pack.getReplacement();
	}

	public boolean packIsVerified(){
		return pack.isVerified();
	}

	public boolean isPeripheral() {
		return false;
	}

	public boolean isDriver() {
		return false;
	}

	public boolean isVirtual() {
		return pack.isVirtual();
	}

	/**
	 * True only for a non-null, non-empty bundle; null and "" both count as no bundle.
	 */
	public boolean isBundle() {
		String bundle = getBundle();
		return (bundle!=null && !bundle.isEmpty());
	}

	public String getBundle(){
		return component.getBundle();
	}

	public String getVendor() {
		return component.getVendor();
	}

	public String getPdscClass() {
		return component.getPdscClass();
	}

	public String getVersion() {
		return component.getVersion();
	}

	public VersionDescriptor getVersionDescriptor(){
		if(versionDescriptor==null){
			versionDescriptor = new VersionDescriptor(getVersion());
		}
		return versionDescriptor;
	}

	public String getGroup() {
		return component.getGroup();
	}

	public String getSubGroup() {
		return component.getSubGroup();
	}


	public String getVariant() {
		return component.getVariant();
	}

	public boolean isDefaultVariant() {
		return component.isDefaultVariant();
	}

	public String getDescription() {
		return component.getDescription();
	}

	public String getCondition() {
		return component.getCondition();
	}

	public String getApiVersion() {
		return component.getApiVersion();
	}

	public String getLicense() {
		return pack.getLicense();
	}

	public String getDoc() {
		return component.getDoc();
	}

	public String getRepository() {
		return pack.getRepository();
	}

	/**
	 * An empty condition short-circuits to NO_DEPENDENCY without consulting the pack. Otherwise
	 * the pack evaluates the condition string. The condition must be non-null.
	 */
	public DependencyStatus getDependencyStatus() {
		String condition = getCondition();
		if(condition.isEmpty())
			return DependencyStatus.NO_DEPENDENCY;
		return pack.getDependencyStatus(condition);
	}


	public abstract boolean hasLabel();
	public abstract String getLabelVersion();

	/**
	 * Returns false as soon as any denier is selected and true when none is. For example, after
	 * B.addDenier(A), selecting A makes B.isEnabled() false. The isEmpty check only skips the
	 * loop.
	 */
	public boolean isEnabled() {
		if(!deniers.isEmpty()){
			for(ModelComponent denier : deniers){
				if(denier.isSelected()){
					return false;
				}
			}
		}
		return true;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setVerified(boolean isVerified){
		this.verified=isVerified;
	}

	public boolean isVerified() {
		return verified ;
	}

	public String getId() {
		return id;
	}

	public List<String> getComponentsDoc() {
		return component.getComponentsDoc();
	}

	public int getMaxInstances() {
		return component.getMaxInstances();
	}

	public abstract boolean packCanBeMigrated();

	public abstract List<MigrationVersion> getPackMigrationList();
	
	public void addDenier(ModelComponent denier){
		deniers.add(denier);
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<ModelComponent> getDeniers() {
		return deniers;
	}

	public abstract void select(boolean newStatus);

	public abstract void setPeripheral(Set<String> peripherals);

	/**
	 * KO and UNKNOWN share one message. Statuses not listed, such as NO_DEPENDENCY, fall to the
	 * default and give an empty string.
	 */
	public String getDiagnostic() {
		String diagnostic;
		switch(getDependencyStatus()) {
		case MCU_INCOMPATIBLE:
			diagnostic="This component is not compatible with the selected MCU, please choose another MCU.";
			break;
		case PERIPHERAL_INCOMPATIBLE:
			diagnostic="This component requires a Peripheral that is not present on the MCU. Please choose another MCU.";
			break;
		case KO:
		case UNKNOWN:
			diagnostic="This component cannot operate correctly as it contains one or more unresolved condition.";
			break;
		case OK:
			diagnostic="This component should operate correctly.";
			break;
		case OK_WITH_INTERNAL:
			diagnostic="This component requires one or more component from the same SW pack to operate correctly";
			break;
		case OK_WITH_EXTERNAL:
			diagnostic="This component requires one or more component from the other SW pack to operate correctly";
			break;
		case OK_WITH_INTERNAL_OR_EXTERNAL: 
			diagnostic="This component requires one or more component from the same or other SW pack to operate correctly";
			break;
		default:
			diagnostic="";
			break;
		}

		return diagnostic;
	}

	/**
	 * MCU incompatibility maps to MAJOR. Peripheral incompatibility, KO and UNKNOWN map to MEDIUM.
	 * The three OK_WITH variants map to MINOR. OK, NO_DEPENDENCY and anything else map to NONE.
	 * When debug is on, the status is evaluated a second time for the log line.
	 */
	public SwPackDiagnosticSeverity getSeverity() {
		SwPackDiagnosticSeverity severity;
		switch(getDependencyStatus()) {
		case MCU_INCOMPATIBLE:
			severity = SwPackDiagnosticSeverity.MAJOR;
			break;
		case PERIPHERAL_INCOMPATIBLE:
		case KO:
		case UNKNOWN:
			severity=SwPackDiagnosticSeverity.MEDIUM;
			break;
		case OK_WITH_INTERNAL:
		case OK_WITH_EXTERNAL:
		case OK_WITH_INTERNAL_OR_EXTERNAL: 
			severity = SwPackDiagnosticSeverity.MINOR;
			break;
		default:
			severity = SwPackDiagnosticSeverity.NONE;
			break;
		}

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s: %s => %s", id, getDependencyStatus(), severity));
		}
		return severity;
	}

	public abstract  Set<String> getPeripheral();

	/**
	 * Returns a fresh ArrayList, so edits made by the caller do not reach the wrapped component's
	 * list.
	 */
	public List<String> getRteComponents(){
		return new ArrayList<>(component.getRteComponents());
	}

	public List<ModelComponent> getSelectedComponents() {
		return pack.getSelectedComponents(this);
	}

	public List<ModelThirdPartyComponent> getInternalMatchingcomponents() {
		return internalMatching ;
	}
	
	public List<RequiredPack> getRequiredPacks() {
		return pack.getRequiredPacks();
	}
	
	public List<RequiredLanguage> getRequiredLanguages(){
		return pack.getRequiredLanguages();
	}
	
	public List<RequiredCompiler> getRequiredCompilers(){
		return pack.getRequiredCompilers();
	}
	
	/**
	 * Equality is defined by compareTo returning 0. Any argument that is not a
	 * ModelThirdPartyComponent gives false, even when it would compare as equal.
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof ModelThirdPartyComponent){
			return this.compareTo((ModelThirdPartyComponent) o) == 0;
		}
		return false;
	}

	/**
	 * The first non-zero key in ComparisonItem order decides; 0 only when all seven keys match.
	 */
	@Override
	public int compareTo(ModelComponent o) {
		for(ComparisonItem item : ComparisonItem.values()) {
			int result = getComparisonItemResult(o, item);
			if(result!=0) {
				return result;
			}
		}
		return 0;
	}
	
	/**
	 * Names, bundle, class and group use natural String order, while both versions compare as
	 * VersionDescriptor rather than as text. A null subgroup sorts before any non-null one, and
	 * two nulls are equal; for example, "Core" against null gives 1.
	 */
	private int getComparisonItemResult(ModelComponent o, ComparisonItem item) {
		switch(item) {
		case PACK_NAME:
			return getPack().getName().compareTo(o.getPack().getName());
		case BUNDLE_NAME:
			return getBundle().compareTo(o.getBundle());
		case PACK_VERSION:
			return getPackVersionDescriptor().compareTo(o.getPackVersionDescriptor());
		case CLASS:
			return getPdscClass().compareTo(o.getPdscClass());
		case GROUP:
			return getGroup().compareTo(o.getGroup());
		case SUBGROUP:
			String currentSubGroup = getSubGroup();
			String otherSubGroup = o.getSubGroup();
			if(currentSubGroup!=null){
				if(otherSubGroup!=null){
					return currentSubGroup.compareTo(otherSubGroup);
				}
				return 1;
			}else if(otherSubGroup!=null){
				return -1;
			}
			return 0;
		case VERSION:
			return getVersionDescriptor().compareTo(o.getVersionDescriptor());
		default:
			return 0;
		}
	}
	
	/**
	 * Uses the same empty-condition test as getDependencyStatus, but reads the wrapped component
	 * directly.
	 */
	public boolean hasCondition(){
		return !component.getCondition().isEmpty();
	}
	
	public boolean hasSolution(){
		return pack.componentHasSolution(component);
	}
	
	@Override
	public String toString(){
		return id;
	}

	/**
	 * Joins eleven tokens with ":" in a fixed order; StringUtils.join renders null tokens as empty
	 * text. For example, pack vendor V, pack P 1.0.0, vendor CV, class Device, empty bundle, group
	 * Startup, null subgroup, empty variant, version 1.0 and empty condition give
	 * "V:P:1.0.0:CV:Device::Startup:::1.0:".
	 */
	private String buildId() {
		List<String> tokens = new ArrayList<>();
		tokens.add(getPackVendor());
		tokens.add(getPackName());
		tokens.add(getPackVersion());
		tokens.add(getVendor());
		tokens.add(getPdscClass());
		tokens.add(getBundle());
		tokens.add(getGroup());
		tokens.add(getSubGroup());
		tokens.add(getVariant());
		tokens.add(getVersion());
		tokens.add(getCondition());
		return StringUtils.join(tokens,":");
	}
	
	public String toDebugString() {
		// The identity hash in hex tells apart distinct objects that share the same id.
		return id+"@"+Integer.toHexString(System.identityHashCode(this));
	}
	




}
