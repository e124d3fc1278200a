/*
 * Wraps one ModelComponent as a component node and, when the component comes in several variants,
 * keeps a VariantItem for each variant added through addVariant. Most queries delegate straight to
 * the wrapped component. Selection and dependency status switch source: with no variants they come
 * from the component, otherwise from the variants alone. getGroupName builds the key BundleItem
 * uses to group components, and getDeniers rebuilds its result from the component's deniers on
 * every call.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.ArrayList;
import java.util.List;

public class ComponentItem implements AbstractItem {
	/**
	 * Filled only by addVariant, in call order; that order decides which selected variant
	 * getDependencyStatus reports.
	 */
	private final List<VariantItem> variants;
	/**
	 * Reused buffer for getDeniers; cleared and refilled on each call, so a list returned earlier
	 * changes when getDeniers runs again.
	 */
	private final List<AbstractItem> deniers;
	protected final ModelComponent component;

	/** The list of features used in pdsc files that are unsupported */
	protected final List<String> unsupportedPdscFeatures = new ArrayList<>();

	public ComponentItem(ModelComponent component) {
		super();
		this.component = component;
		variants = new ArrayList<>(0);
		deniers = new ArrayList<>(0);
	}

	@Override
	public String getPackVendor() {
		return component.getPackVendor();
	}

	@Override
	public String getPackName() {
		return component.getPackName();
	}

	@Override
	public String getPackVersion() {
		return component.getPackVersion();
	}
	
	@Override
	public VersionDescriptor getPackVersionDescriptor() {
		return component.getPackVersionDescriptor();
	}
	
	@Override
	public String getPackFullName() {
		return component.getPackFullName();
	}
	
	@Override
	public String getPackInstanceName() {
		return component.getPackInstanceName();
	}

	@Override
	public PackStatus getPackStatus() {
		return component.getPack().getPackStatus();
	}
	
	@Override
	public String getPackDescription() {
		return component.getPackDescription();
	}
	
	@Override
	public boolean packIsSelected() {
		return component.packIsSelected();
	}
	
	@Override
	public boolean packIsIntegrated() {
		return component.packIsIntegrated();
	}

	@Override
	public boolean packIsCompatible() {
		return component.packIsCompatible();
	}
	
	@Override
	public boolean packIsInPreferences() {
		return component.packIsInPreferences();
	}

	@Override
	public boolean packIsDownloaded() {
		return component.packIsDownloaded();
	}

	@Override
	public boolean packHasErrors() {
		return component.packHasErrors();
	}
	
	@Override
	public String getPackCompatibilityHtmlDescription() {
		return component.getPackCompatibilityHtmlDescription();
	}
	
	@Override
	public boolean packIsDeprecated() {
		return component.packIsDeprecated();
	}
	@Override
	public String getPackDeprecationDate() {
		return component.getPackDeprecationDate();
	}
	@Override
	public boolean packHasReplacement() {
		return component.packHasReplacement();
	}

	@Override
	public String getPackReplacement() {
		return component.getPackReplacement();
	}

	@Override
	public boolean packIsVerifiedOnCurrentMcu() {
		return component.packIsVerified();
	}

	@Override
	public String getBundle() {
		return component.getBundle();
	}

	@Override
	public String getVendor() {
		return component.getVendor();
	}
	
	@Override
	public String getPdscClass() {
		return component.getPdscClass();
	}

	@Override
	public String getGroup() {
		return component.getGroup();
	}
	
	@Override
	public String getSubGroup() {
		return component.getSubGroup();
	}

	@Override
	public String getVariant() {
		return component.getVariant();
	}

	@Override
	public String getDescription() {
		return component.getDescription();
	}

	@Override
	public String getVersion() {
		// Virtual components report an empty version string, the same rule BundleItem applies.
		if(component.isVirtual()) {
			return "";
		}
		return component.getVersion();
	}

	@Override
	public String getId() {
		return component.getId();
	}
	
	@Override
	public String getCondition() {
		return component.getCondition();
	}

	@Override
	public String getApiVersion() {
		return component.getApiVersion();
	}

	@Override
	public String getLicense() {
		return component.getLicense();
	}
	
	@Override
	public String getDoc() {
		return component.getDoc();
	}

	@Override
	public String getRepository() {
		return component.getRepository();
	}
	
	@Override
	public boolean hasLabel() {
		return component.hasLabel();
	}
	
	@Override
	public String getLabelVersion() {
		return component.getLabelVersion();
	}
	
	@Override
	public boolean isEnabled() {
		return component.isEnabled();
	}

	@Override
	public boolean isPeripheral() {
		return component.isPeripheral();
	}
	
	@Override
	public boolean isDriver() {
		return component.isDriver();
	}
	
	@Override
	public boolean isSelected() {
		// Without variants the component's own flag decides; with variants any selected variant
		// makes this item selected, and none selected gives false whatever the component says.
		if(variants.isEmpty()) {
			return component.isSelected();
		} else {
			for (VariantItem variant : variants) {
				if(variant.isSelected()){
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean isVerifiedOnCurrentMcu() {
		return component.isVerified();
	}
	
	@Override
	public int getMaxInstances() {
		return component.getMaxInstances();
	}
	
	@Override
	public List<String> getUnsupportedPdscFeatures() {
		// Returns the live list, which stays empty until buildUnsupportedPdscFeatures adds to it.
		return unsupportedPdscFeatures;
	}
	
	@Override
	public boolean packCanBeMigrated() {
		return component.packCanBeMigrated();
	}
	
	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return component.getPackMigrationList();
	}
	
	/** Get Model Component */
	public ModelComponent getComponent() {
		// Exposes the wrapped component itself, not a copy.
		return component;
	}

	@Override
	public List<String> getComponentsDoc() {
		return component.getComponentsDoc();
	}
	
	@Override
	public List<RequiredPack> getRequiredPacks() {
		return component.getRequiredPacks();
	}

	@Override
	public String toString() {
		// Shown as the component id, the same value getId returns.
		return component.getId();
	}

	@Override
	public List<RequiredCompiler> getRequiredCompilers() {
		return component.getRequiredCompilers();
	}
	
	@Override
	public List<RequiredLanguage> getRequiredLanguages() {
		return component.getRequiredLanguages();
	}
	
	public void addVariant(ModelComponent item) {
		variants.add(new VariantItem(item));
	}
	
	public List<VariantItem> getVariants() {
		// The live list is returned, so callers see later addVariant calls and can change it.
		return variants;
	}
	
	public boolean isVirtual() {
		return component.isVirtual();
	}

	@Override
	public DependencyStatus getDependencyStatus() {
		// Unlike BundleItem, which takes the worst status over its children, this reports the
		// first selected variant in list order; without variants it uses the component's status
		// only if the component is selected. With nothing selected the result is UNKNOWN.
		DependencyStatus status = DependencyStatus.UNKNOWN;
		if(!variants.isEmpty()) {
			// Status of the first selected variant
			for (VariantItem variant : variants) {
				if(variant.isSelected()){
					status = variant.getDependencyStatus();
					break;
				}
			}
		} else {
			if(component.isSelected()) {
				status = component.getDependencyStatus();
			}
		}

		return status;
	}
	
	@Override
	public List<AbstractItem> getDeniers() {
		// Each denier becomes a new wrapper: a VariantItem when it has a variant, otherwise a
		// ComponentItem. Wrappers are rebuilt on every call, so the objects differ between calls.
		deniers.clear();
		for(ModelComponent denier : component.getDeniers()) {
			if(denier.getVariant().isEmpty()) {
				deniers.add(new ComponentItem(denier));
			} else {
				deniers.add(new VariantItem(denier));
			}
		}
		return deniers;
	}

	protected void buildUnsupportedPdscFeatures() {
		// Uses the overridable getMaxInstances; a value of 2 or more adds the note, while 0 or 1
		// adds nothing. Calling this twice adds the note twice.
		if(getMaxInstances() > 1) {
			unsupportedPdscFeatures.add("Max instances above 1");
		}
	}
	
	/**
	 * Builds the grouping key: the group alone when the subgroup is empty, else group and subgroup
	 * joined by a slash, so group G with subgroup S gives G/S.
	 */
	public static String getGroupName(ModelComponent component) {
		if (component.getSubGroup().isEmpty()) {
			return component.getGroup();
		}
		else {
			return component.getGroup() + "/" + component.getSubGroup();
		}
	}
		
}
