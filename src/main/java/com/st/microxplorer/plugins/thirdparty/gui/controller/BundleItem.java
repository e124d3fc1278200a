/*
 * Presents a bundle node in a tree of pack items: it wraps one ModelComponent and groups child
 * ComponentItems added through addComponent, keyed by group name in insertion order. Pack-level
 * and descriptive queries delegate to the wrapped component. Component-only fields such as id,
 * condition, API version, subgroup and variant come back as empty strings, and list queries
 * without bundle data return immutable empty lists. Selection and dependency status are not read
 * from the wrapped component but derived from the children, so they reflect only what addComponent
 * has added.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BundleItem implements AbstractItem {

	private final ModelComponent component; 
	/**
	 * Children are keyed by ComponentItem.getGroupName; LinkedHashMap keeps the order in which
	 * groups were first added, and getComponents returns them in that order.
	 */
	private Map<String, ComponentItem> components = new LinkedHashMap<>();
	
	public BundleItem(ModelComponent component) {
		this.component = component;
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
		// Status is read from the owning pack object, not from the component itself.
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
	public boolean packCanBeMigrated() {
		return component.packCanBeMigrated();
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
	
	/**
	 * Always an empty immutable list here, whatever packCanBeMigrated reports; migration entries
	 * are only offered by ComponentItem.
	 */
	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return Collections.emptyList();
	}

	/**
	 * Pack-level verification uses component.packIsVerified, whereas isVerifiedOnCurrentMcu below
	 * uses component.isVerified.
	 */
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
		return "";
	}
	
	@Override
	public String getVariant() {
		return "";
	}

	@Override
	public String getDescription() {
		return component.getDescription();
	}

	@Override
	public String getVersion() {
		// Virtual components report no version, so callers get an empty string instead of the
		// component's value.
		if(component.isVirtual()) {
			return "";
		}
		return component.getVersion();
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public int getMaxInstances() {
		// A bundle is always single-instance.
		return 1;
	}
	
	@Override
	public String getCondition() {
		return "";
	}

	@Override
	public String getApiVersion() {
		return "";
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
	public List<RequiredPack> getRequiredPacks() {
		return component.getRequiredPacks();
	}
	
	@Override
	public List<RequiredCompiler> getRequiredCompilers() {
		return component.getRequiredCompilers();
	}
	
	@Override
	public List<RequiredLanguage> getRequiredLanguages() {
		return component.getRequiredLanguages();
	}

	@Override
	public boolean isEnabled() {
		return component.isEnabled();
	}

	@Override
	public boolean isSelected() {
		// True as soon as any child is selected; a bundle with no children is never selected.
		for(ComponentItem child : components.values()) {
			if(child.isSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isVerifiedOnCurrentMcu() {
		return component.isVerified();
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
	public List<String> getComponentsDoc() {
		return Collections.emptyList();
	}

	@Override
	public List<AbstractItem> getDeniers() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getUnsupportedPdscFeatures() {
		return Collections.emptyList();
	}
	
	/**
	 * Merges a component into its group child. The first component seen for a key becomes that
	 * child's own component, and any item with a non-empty variant, including that first one, is
	 * also added as a variant. A later item with an empty variant under an existing key changes
	 * nothing. Example: items G with variant A, then G with variant B, yield one child for G
	 * holding variants A and B.
	 */
	public void addComponent(ModelComponent item) {
		final String childKey =  ComponentItem.getGroupName(item);
		ComponentItem child;
		if(components.containsKey(childKey)) {
			child = components.get(childKey);
		} else {
			child = new ComponentItem(item);
			components.put(childKey, child);
		}
		if (!item.getVariant().isEmpty()) {
			child.addVariant(item);
		}
	}
	
	public List<ComponentItem> getComponents() {
		// Returns a copy, so callers can change the list without touching the children map.
		return new ArrayList<>(components.values());
	}
	
	@Override
	public DependencyStatus getDependencyStatus() {
		// Starts at UNKNOWN and folds in each selected child through DependencyStatus.getWorst;
		// unselected children are skipped, so with none selected the result stays UNKNOWN.
		DependencyStatus status = DependencyStatus.UNKNOWN;
		for(ComponentItem cmp : components.values()) {
			if(cmp.isSelected()) {
				final DependencyStatus newStatus = cmp.getDependencyStatus();
				status = DependencyStatus.getWorst(status, newStatus);
			}
		}
		return status;
	}
}
