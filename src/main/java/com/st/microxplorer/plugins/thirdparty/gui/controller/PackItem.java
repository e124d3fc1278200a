/*
 * Represents one pack as a top node of the item tree. Pack-level queries are answered by the
 * wrapped ModelPack. Component-level fields return empty strings or empty lists, since the pack
 * node is not itself a component. addBundle sorts the pack's components into children, keyed by
 * class, group and subgroup, or by bundle and class. Selection, enablement and dependency status
 * are derived from those children. The API entries given at construction are wrapped as ApiItems
 * that refer back to this pack.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelDriverPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelPeripheralPack;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackItem implements AbstractItem {
	private final ModelPack pack;
	/**
	 * Insertion-ordered, so getChildren lists children in the order addBundle first created them.
	 * Keys are the strings built in addBundle.
	 */
	private Map<String, AbstractItem> children = new LinkedHashMap<>();
	/**
	 * Filled once by the constructor and handed out as-is by getApis.
	 */
	private List<ApiItem> apis = new ArrayList<>();

	public PackItem(ModelPack pack, List<ApiManager.ApiElement> apiList) {
		this.pack = pack;
		// A null list leaves the pack with no APIs.
		loadApis(apiList);
	}

	@Override
	public String getPackVendor() {
		return pack.getVendor();
	}

	@Override
	public String getPackName() {
		return pack.getName();
	}

	@Override
	public String getPackVersion() {
		return pack.getVersion();
	}

	@Override
	public VersionDescriptor getPackVersionDescriptor() {
		return pack.getPackVersionDescriptor();
	}

	@Override
	public String getPackFullName() {
		return pack.getFullName();
	}

	@Override
	public String getPackInstanceName() {
		return pack.getInstanceName();
	}

	@Override
	public PackStatus getPackStatus() {
		return pack.getPackStatus();
	}

	@Override
	public String getPackDescription() {
		return pack.getPackDescription();
	}

	@Override
	public boolean packIsSelected() {
		return pack.isSelected();
	}

	@Override
	public boolean packIsIntegrated() {
		return pack.isIntegrated();
	}

	@Override
	public boolean packIsCompatible() {
		return pack.isCompatible();
	}

	@Override
	public boolean packIsInPreferences() {
		return pack.isInPreferences();
	}

	@Override
	public boolean packIsDownloaded() {
		return pack.isDownloaded();
	}

	@Override
	public boolean packHasErrors() {
		return pack.hasErrors();
	}

	@Override
	public boolean packCanBeMigrated() {
		return pack.canBeMigrated();
	}

	@Override
	public String getPackCompatibilityHtmlDescription() {
		return pack.getCompatibilityHtmlDescription();
	}

	@Override
	public boolean packIsDeprecated() {
		return pack.isDeprecated();
	}

	@Override
	public String getPackDeprecationDate() {
		return pack.getDeprecationDate();
	}

	@Override
	public boolean packHasReplacement() {
		return pack.hasReplacement();
	}

	@Override
	public String getPackReplacement() {
		return pack.getReplacement();
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return pack.getMigrationList();
	}

	@Override
	public boolean packIsVerifiedOnCurrentMcu() {
		return pack.isVerified();
	}

	@Override
	public String getBundle() {
		// A pack node has no component attributes, so this and the similar getters below give
		// empty strings.
		return "";
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	public String getPdscClass() {
		return "";
	}

	@Override
	public String getGroup() {
		return "";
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
		return "";
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public int getMaxInstances() {
		// Fixed at one for a pack node.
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
		// License and repository come from the pack itself, unlike the other component-level
		// fields.
		return pack.getLicense();
	}

	@Override
	public String getDoc() {
		return "";
	}

	@Override
	public String getRepository() {
		return pack.getRepository();
	}

	@Override
	public boolean hasLabel() {
		return pack.hasLabel();
	}

	@Override
	public String getLabelVersion() {
		return pack.getLabelVersion();
	}

	@Override
	public boolean isSelected() {
		// True as soon as any child is selected. A pack with no children is never selected.
		for (AbstractItem item : children.values()) {
			if (item.isSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEnabled() {
		// True if at least one child is enabled. With no children the pack counts as disabled.
		for (AbstractItem item : children.values()) {
			if (item.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isVerifiedOnCurrentMcu() {
		// Gives the same answer as packIsVerifiedOnCurrentMcu.
		return pack.isVerified();
	}

	@Override
	public List<String> getComponentsDoc() {
		return Collections.emptyList();
	}

	@Override
	public List<RequiredPack> getRequiredPacks() {
		return pack.getRequiredPacks();
	}

	@Override
	public List<RequiredCompiler> getRequiredCompilers() {
		return pack.getRequiredCompilers();
	}

	@Override
	public List<RequiredLanguage> getRequiredLanguages() {
		return pack.getRequiredLanguages();
	}

	@Override
	public List<AbstractItem> getDeniers() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getUnsupportedPdscFeatures() {
		return Collections.emptyList();
	}

	public void addBundle(ModelComponent item) {
		// Components without a bundle are merged by class, group and subgroup. Bundled components
		// are merged by bundle and class, so every group of one bundle and class lands in a single
		// BundleItem.
		String bundleName = item.getBundle();

		if (bundleName.isEmpty()) {
			// For class Device, group Startup and an empty subgroup, the key is "Device#Startup#".
			// A later variant of that component therefore reuses the same ComponentItem.
			String childKey = item.getPdscClass() + "#" + item.getGroup() + "#" + item.getSubGroup();
			ComponentItem child;

			if (children.containsKey(childKey)) {
				// Entries under this key shape are created only in this branch, as ComponentItems,
				// which the cast relies on.
				child = (ComponentItem) children.get(childKey);
			} else {
				child = new ComponentItem(item);
				children.put(childKey, child);
			}
			// A component with an empty variant only creates the child when it was missing and
			// adds nothing further.
			if (!item.getVariant().isEmpty()) {
				// a filterable variant has been added
				child.addVariant(item);
			}
		} else {
			String childKey = bundleName + "#" + item.getPdscClass();
			BundleItem bundle;

			if (children.containsKey(childKey)) {
				bundle = (BundleItem) children.get(childKey);
			} else {
				bundle = new BundleItem(item);
				children.put(childKey, bundle);
			}
			// Every bundled component is added here, including the one that just created the
			// bundle.
			bundle.addComponent(item);
		}
	}

	public List<AbstractItem> getChildren() {
		// Returns a fresh list, so changes to it do not reach the children map.
		return new ArrayList<AbstractItem>(children.values());
	}

	@Override
	public DependencyStatus getDependencyStatus() {
		// Folds the children's statuses with getWorst, starting from UNKNOWN. A pack with no
		// children reports UNKNOWN.
		DependencyStatus status = DependencyStatus.UNKNOWN;
		for (AbstractItem child : children.values()) {
			status = DependencyStatus.getWorst(status, child.getDependencyStatus());
		}
		return status;
	}

	public String getPackGlobalName() {
		return pack.getGlobalName();
	}

	public boolean isInPreferences() {
		return pack.isInPreferences();
	}

	public boolean hasSelectedComponents() {
		return pack.hasSelectedComponents();
	}

	public List<MigrationVersion> getMigrationList() {
		return pack.getMigrationList();
	}

	public boolean canBeMigrated() {
		return pack.canBeMigrated();
	}

	public List<ApiItem> getApis() {
		// Returns the live list, not a copy.
		return apis;
	}

	@Override
	public boolean isPeripheral() {
		// The pack kind is decided by the ModelPack subclass being wrapped.
		return pack instanceof ModelPeripheralPack;
	}

	@Override
	public boolean isDriver() {
		return pack instanceof ModelDriverPack;
	}

	@Override
	public String toString() {
		// The text form is the pack version alone.
		return pack.getVersion();
	}

	/**
	 * Return true if at least one API is selected
	 */
	public boolean hasSelectedApis() {
		// Returns false when the pack has no APIs, including when a null list was given at
		// construction.
		for (ApiItem api : apis) {
			if (api.isSelected()) {
				return true;
			}
		}
		return false;
	}

	public boolean isVirtual() {
		return pack.isVirtual();
	}

	private void loadApis(List<ApiManager.ApiElement> apiList) {
		if (apiList != null) {
			for (ApiManager.ApiElement api : apiList) {
				apis.add(new ApiItem(this, api));
			}
		}
	}
}
