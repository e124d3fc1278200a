package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.List;

/**
 * Read-only view of one row of the item tree, shared by BundleItem, ComponentItem and VariantItem.
 * The getPack... methods describe the pack the item comes from; the others describe the item
 * itself. Implementations return empty strings or empty lists where a field does not apply, so
 * callers should not expect null for these. getVersion returns "" for virtual components in both
 * shown implementations. A bundle's isSelected means any child is selected, while packIsSelected
 * reports the pack's own state. packIsVerifiedOnCurrentMcu and isVerifiedOnCurrentMcu read
 * different model flags, so they can disagree.
 */
public interface AbstractItem {

	/** Get Pack Vendor */
	public abstract String getPackVendor();
	/** Get Pack Name */
	public abstract String getPackName();
	/** Get Pack Version in String format */
	public abstract String getPackVersion();
	/** Get Pack Version */
	public abstract VersionDescriptor getPackVersionDescriptor();
	/** Get Full Pack Name */
	public abstract String getPackFullName();
	/** Get Pack status */
	public abstract PackStatus getPackStatus();
	/** Get Pack description */
	public abstract String getPackDescription();
	/** Pack is selected */
	public abstract boolean packIsSelected();
	/** Pack is integrated */
	public abstract boolean packIsIntegrated();
	/** Pack is compatible */
	public abstract boolean packIsCompatible();
	/** Pack is in Preferences */
	public abstract boolean packIsInPreferences();
	/** Pack is downloaded */
	public abstract boolean packIsDownloaded();
	/** Pack has errors */
	public abstract boolean packHasErrors();
	/** Pack compatibility description in html format */
	public abstract String getPackCompatibilityHtmlDescription();
	/** Pack is Deprecated */
	public abstract boolean packIsDeprecated();
	/** Pack Deprecation Date */
	public abstract String getPackDeprecationDate();
	/** Pack has replacement */
	public abstract boolean packHasReplacement();
	/** Pack replacement */
	public abstract String getPackReplacement();
	/** Pack is verified on Current MCU */
	public abstract boolean packIsVerifiedOnCurrentMcu();
	/** Get Bundle Name */
	public abstract String getBundle();
	/** Get Vendor ID */
	public abstract String getVendor();
	/** Get PdscClass */
	public abstract String getPdscClass();
	/** Get Group */
	public abstract String getGroup();
	/** Get Sub Group */
	public abstract String getSubGroup();
	/** Get Variant */
	public abstract String getVariant();
	/** Get Description */
	public abstract String getDescription();
	/** Get Version in String format */
	public abstract String getVersion();
	/** Get ID */
	public abstract String getId();
	/** Get Condition ID */
	public abstract String getCondition();
	/** Get Api Version */
	public abstract String getApiVersion();
	/** Get License */
	public abstract String getLicense();
	/** Get Documentation */
	public abstract String getDoc();
	/** Get Repository */
	public abstract String getRepository();
	/** Get Dependency Status */
	public abstract DependencyStatus getDependencyStatus();
	/** Get Label */
	public abstract boolean hasLabel();
	/** Get Label version */
	public abstract String getLabelVersion();
	/** Is Enabled */
	public abstract boolean isEnabled();
	/** Is Selected */
	public abstract boolean isSelected();
	/** Is Verified in pdsc */
	public abstract boolean isVerifiedOnCurrentMcu();
	/** Is Peripheral component */
	public abstract boolean isPeripheral();
	/** Is Driver component */
	public abstract boolean isDriver();
	/** Get Max Instances */
	public abstract int getMaxInstances();
	/** Get list of features used in pdsc files and Unsupported by UC. */
	public abstract List<String> getUnsupportedPdscFeatures();
	/** Pack can be migrated from previous version */
	public abstract boolean packCanBeMigrated();
	/** Get List of Migration if any */
	public abstract List<MigrationVersion> getPackMigrationList();
	/** Get the list of documentation id */
	public abstract List<String> getComponentsDoc();
	/** Get the list of Components that denied this one */
	public abstract List<AbstractItem> getDeniers();
	/** Get Required Packs */
	public abstract List<RequiredPack> getRequiredPacks();
	/** Get Required RequiredCompilers */
	public abstract List<RequiredCompiler> getRequiredCompilers();
	/** Get Required RequiredLanguages */
	public abstract List<RequiredLanguage> getRequiredLanguages();
	/** Get Instance name in string format */
	public abstract String getPackInstanceName();
	
}
