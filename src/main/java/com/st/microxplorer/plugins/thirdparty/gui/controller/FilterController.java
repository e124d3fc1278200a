package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree controller extended with filtering, pack download, pack preferences, migration and per-pack
 * version selection. A filter is a criterion with an optional string value. removeFilters drops
 * every value of a criterion, while removeFilter drops only one. queryModel applies the current
 * filters. The integrity-check flag is one-way by contract: once set it cannot be reverted.
 */
public interface FilterController extends DefaultController {

	/** Add Filter */
	public abstract void addFilter(FilterCriterion criterion, String filter);
	/** Add Filter */
	public abstract void addFilter(FilterCriterion criterion);
	/** Remove Filter */
	public abstract void removeFilters(FilterCriterion criterion);
	/** Remove Filter */
	public abstract void removeFilter(FilterCriterion criterion, String filter);
	/** Remove All Filters */
	public abstract void removeAllFilters();
	/** Query model According to Filters */
	public abstract void queryModel();
	
	/** Is Model Query is Empty */
	public abstract boolean modelIsEmpty();
	
	/** Get Filter List By Category */
	public abstract Map<String, Boolean> getFilterList(FilterCriterion criterion);

	/** Get Dependency Tree */
	public abstract ComponentDependencyTree getDependencyTree(String item, boolean netUsed);

	/** Download Pack */
	public abstract void downloadPack(String packFullName);
	
	/** update Pack Preference */
	public abstract void updatePackPreference(String item, boolean inPreferences);
	
	/** Refresh Model */
	public abstract void refresh();

	/** Disable Pack */
	public abstract void disablePackVersion(String packVersion);

	/** start Migration */
	public abstract List<String> startMigration(String originPackFullName, String targetPackFullName);
	
	/** get Selected Pack Version */
	public abstract String getSelectedPackVersion(String globalPackName);

	/** set Selected Pack Version */
	public abstract void setSelectedPackVersion(String globalPackName, String version);
	
	/** Returns integrity check failed or not */
	public abstract boolean integrityCheckFailed();
	
	/** Sets integrityCheckFailed to true. You can't revert this !!! */
	public abstract void setIntegrityCheckFailed();

	/** Get list of packs expanded while opening the configurator */
	public abstract Set<String> getExpandedPacks();
	
	/** Get list of bundles expanded while opening the configurator */
	public abstract Set<String> getExpandedBundles();
}
