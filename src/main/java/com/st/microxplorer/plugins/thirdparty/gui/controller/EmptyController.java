/*
 * Supplies a do-nothing FilterController: every command has an empty body, list, set and map
 * queries return immutable empty collections, and both the item tree and the dependency tree are
 * null, so callers must handle null. modelIsEmpty is always true, and integrityCheckFailed is
 * always false, even after setIntegrityCheckFailed. One shared instance is handed out by
 * getInstance.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyController implements FilterController {

	// FilterController Methods
	@Override
	public void addFilter(FilterCriterion criterion, String value) {}

	@Override
	public void addFilter(FilterCriterion criterion) {}

	@Override
	public void removeFilters(FilterCriterion criterion) {}

	@Override
	public void removeFilter(FilterCriterion criterion, String value) {}

	@Override
	public void removeAllFilters() {}

	@Override
	public void queryModel() {}

	@Override
	public boolean modelIsEmpty() {
		return true;
	}

	@Override
	public Map<String, Boolean> getFilterList(FilterCriterion criterion) {
		return Collections.emptyMap();
	}

	@Override
	public ComponentDependencyTree getDependencyTree(String id, boolean netUsed) {
		// No dependency tree exists here; callers receive null.
		return null;
	}

	@Override
	public void downloadPack(String packFullName) {}

	@Override
	public void updatePackPreference(String packFullName, boolean inPreferences) {}

	@Override
	public void refresh() {}

	@Override
	public void disablePackVersion(String packVersion) {}
	
	@Override
	public List<String> startMigration(String originPackFullName, String targetPackFullName) {
		return Collections.emptyList();
	}
	
	@Override
	public String getSelectedPackVersion(String globalPackName) {
		// Returns the placeholder "?" rather than null, unlike EmptyFilterController.
		return "?";
	}

	@Override
	public void setSelectedPackVersion(String globalPackName, String version) {}

	@Override
	public boolean integrityCheckFailed() {
		return false;
	}

	@Override
	public void setIntegrityCheckFailed() {}

	// Default Controller Methods
	@Override
	public ItemTree getItemTree() {
		return null;
	}

	@Override
	public void changeComponentState(String item, boolean selected) {}

	@Override
	public void commitSelection() {}

	@Override
	public void cancelSelection() {}

	@Override
	public void updateRequiredPacks(Collection<RequiredPack> packs) {}

	@Override
	public void resetModelModificationList() {}

	@Override
	public Set<String> getExpandedPacks() {
		return Collections.emptySet();
	}

	@Override
	public Set<String> getExpandedBundles() {
		return Collections.emptySet();
	}

	// Static Method
	private static EmptyController instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static EmptyController getInstance() {
		if (null == instance) {
			instance = new EmptyController();
		}
		return instance;
	}

}
