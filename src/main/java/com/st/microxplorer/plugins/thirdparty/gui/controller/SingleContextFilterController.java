/*
 * Holds the filtering and view state for one model: a QueryFilter and the component trees last
 * loaded by queryModel. It also keeps the expanded pack and bundle names, a chosen version per
 * pack, and an integrity-check flag. Selection, download, preference and migration operations pass
 * straight to the model. getItemTree, modelIsEmpty and getFilterList read only the loaded results,
 * so queryModel has to run first. getItemTree applies the current filter to those results together
 * with the model's APIs. getFilterList lists every value a criterion takes among the loaded
 * components, each with whether it is currently set as a filter.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ContextThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SingleContextFilterController implements FilterController {

	private final static Logger LOGGER = LogManager.getLogger(SingleContextFilterController.class);

	private final AbstractModel model;
	private final QueryFilter filter = new QueryFilter();
	/**
	 * Snapshot of the model's components, replaced as a whole by each queryModel call.
	 */
	private final List<ComponentTree> results = new ArrayList<>();
	/**
	 * Keyed by global pack name. It is written only by setSelectedPackVersion and never passed to
	 * the model.
	 */
	private final Map<String, String> selectedPackVersions = new HashMap<>();
	/**
	 * Returned live, so callers add and remove names in it directly. The same holds for
	 * expandedBundles.
	 */
	private final Set<String> expandedPacks = new HashSet<String>();
	private final Set<String> expandedBundles = new HashSet<String>();
	/**
	 * Set by setIntegrityCheckFailed and cleared only by queryModel. While it is set,
	 * getFilterList returns an empty map.
	 */
	private boolean integrityCheckFailed = false;

	public SingleContextFilterController(AbstractModel model) {
		this.model = model;
	}

	/**
	 * Records the component's value for the given criterion in the map, incrementing the count
	 * only when the component passes the current filter.
	 */
	private void addInfoToMap(ModelComponent component, Map<String, Integer> map, FilterCriterion criterion) {
		String info;

		switch (criterion) {
		case PACK_VENDOR:
			info = component.getPackVendor();
			break;
		case VENDOR:
			info = component.getVendor();
			break;
		case CLASS:
			info = component.getPdscClass();
			break;
		case GROUP:
			info = component.getGroup();
			break;
		case SUBGROUP:
			info = component.getSubGroup();
			break;
		case VARIANT:
			info = component.getVariant();
			break;
		// A criterion outside this switch yields an empty value, which the check below drops, so
		// it never produces entries.
		default:
			info = "";
			break;
		}

		// do not process an empty info
		if (!info.isEmpty()) {
			Integer count;

			if (map.containsKey(info)) {
				count = map.get(info);
			} else {
				count = 0;
			}

			// update the counter if a component match the filters
			if (filter.isEmpty() || filter.componentMatchFilters(component)) {
				count++;
			}

			// The key is stored even with a count of zero. For example, vendor X on two components
			// that both fail the filters gives X mapped to 0, and X is still listed as a choice.
			map.put(info, count);
		}
	}

	@Override
	public void changeComponentState(String id, boolean selected) {
		model.changeComponentState(id, selected);
	}

	@Override
	public void commitSelection() {
		model.commitSelection();
	}

	@Override
	public void cancelSelection() {
		model.cancelSelection();
	}

	@Override
	public void updateRequiredPacks(Collection<RequiredPack> requiredPacks) {
		model.updateRequiredPacks(requiredPacks);
	}

	@Override
	public void resetModelModificationList() {
		model.resetModificationList();
	}

	@Override
	public void addFilter(FilterCriterion criterion, String value) {
		// Empty values are logged and not stored.
		if (!value.isEmpty()) {
			LOGGER.debug("Add filter " + criterion + " = " + value);
			filter.addFilter(criterion, value);
		} else {
			LOGGER.warn("Skip empty filter " + criterion);
		}
	}

	@Override
	public void addFilter(FilterCriterion criterion) {
		// The criterion's own text form serves as the filter value.
		addFilter(criterion, criterion.toString());
	}

	@Override
	public void removeFilters(FilterCriterion criterion) {
		LOGGER.debug("Remove filters " + criterion);
		filter.removeFilters(criterion);
	}

	@Override
	public void removeFilter(FilterCriterion criterion, String value) {
		LOGGER.debug("Remove filter " + criterion + " = " + value);
		filter.removeFilter(criterion, value);
	}

	@Override
	public void removeAllFilters() {
		LOGGER.debug("Remove all filters");
		filter.removeAllFilters();
	}

	@Override
	public void queryModel() {
		// clear previously computed integration status failure
		integrityCheckFailed = false;
		// Clearing first drops components loaded by an earlier query before the fresh set is
		// added.
		results.clear();
		// store only components
		results.addAll(model.getComponents());
	}

	@Override
	public boolean modelIsEmpty() {
		// Reflects the last queryModel, not the live model, so it is true before any query.
		return results.isEmpty();
	}

	@Override
	public ItemTree getItemTree() {
		// Builds a new tree on every call from the loaded results and the model's full API list.
		return filter.process(results, model.getAllApis());
	}

	@Override
	public ComponentDependencyTree getDependencyTree(String id, boolean withSolutions) {
		return model.getDependencyTree(id, withSolutions);
	}

	@Override
	public Map<String, Boolean> getFilterList(FilterCriterion criterion) {
		// A TreeMap keeps the returned choices sorted by value.
		Map<String, Boolean> statusMap = new TreeMap<String, Boolean>();

		// if there is an integrity check error, do not display any filter
		if (!integrityCheckFailed) {
			Map<String, Integer> countMap = new HashMap<String, Integer>();

			// first count all available choices
			for (ComponentTree tree : results) {
				for (ModelComponent comp : tree.getLeaves()) {
					addInfoToMap(comp, countMap, criterion);
				}
			}
			// then return the choices
			for (Map.Entry<String, Integer> counter : countMap.entrySet()) {
				// The counts only decide which keys exist; the flag records whether that value is
				// an active filter.
				statusMap.put(counter.getKey(), filter.isSetAsFilter(criterion, counter.getKey()));
			}
		}
		return statusMap;
	}

	@Override
	public void downloadPack(String packFullName) {
		model.downloadPack(packFullName);
	}

	@Override
	public void updatePackPreference(String packFullName, boolean inPreferences) {
		model.updatePackPreference(packFullName, inPreferences);
	}

	@Override
	public void refresh() {
		// This controller always requests the UPDATE kind of refresh.
		model.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
	}

	@Override
	public void disablePackVersion(String packVersion) {
		model.disablePackVersion(packVersion);
	}

	@Override
	public List<String> startMigration(String originPackFullName, String targetPackFullName) {
		return model.startMigration(originPackFullName, targetPackFullName);
	}

	@Override
	public String getSelectedPackVersion(String globalPackName) {
		// Returns null when no version was set for that pack.
		return selectedPackVersions.get(globalPackName);
	}

	@Override
	public void setSelectedPackVersion(String globalPackName, String version) {
		selectedPackVersions.put(globalPackName, version);
		LOGGER.debug(globalPackName + '=' + version);
	}

	@Override
	public Set<String> getExpandedPacks() {
		return expandedPacks;
	}

	@Override
	public Set<String> getExpandedBundles() {
		return expandedBundles;
	}

	@Override
	public boolean integrityCheckFailed() {
		return integrityCheckFailed;
	}

	@Override
	public void setIntegrityCheckFailed() {
		integrityCheckFailed = true;
	}

	public Context getContext() {
		// Only a ContextThirdPartyModel carries a context. Any other model gives null.
		if (model instanceof ContextThirdPartyModel) {
			return ((ContextThirdPartyModel) model).getContext();
		} else {
			return null;
		}
	}
}
