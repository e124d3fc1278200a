/*
 * Implements FilterController with no model behind it: filter, selection, pack and migration
 * commands do nothing, queries return empty collections or null, and modelIsEmpty is always true.
 * Unlike EmptyController it has no shared static instance and keeps one real piece of state, the
 * integrity check flag. getSelectedPackVersion returns null rather than a placeholder string.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyFilterController implements FilterController {

	/**
	 * Starts false and only setIntegrityCheckFailed changes it; nothing resets it, so once set it
	 * stays true for the life of this instance.
	 */
	private boolean integrityCheckFailed = false;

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
	public ComponentDependencyTree getDependencyTree(String item, boolean netUsed) {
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
		return null;
	}

	@Override
	public void setSelectedPackVersion(String globalPackName, String version) {}

	@Override
	public ItemTree getItemTree() {
		// No item tree is built here; callers receive null and must check for it.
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

	@Override
	public boolean integrityCheckFailed() {
		return integrityCheckFailed;
	}

	@Override
	public void setIntegrityCheckFailed() {
		integrityCheckFailed = true;
	}

}
