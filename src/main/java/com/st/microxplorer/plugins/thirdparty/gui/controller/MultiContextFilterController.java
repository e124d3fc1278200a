/*
 * Routes every FilterController call to one SingleContextFilterController chosen from several,
 * with one controller per context given to the constructor. The constructor builds a controller
 * for each model and indexes it by the context's long name. When enabled, it also indexes the
 * controller by the context's short, core and plain names. It makes current the first entry the
 * given map iterates. After selectContext swaps the current controller, filter, selection, pack
 * and tree calls reach only that context's controller, while resetModelModificationList walks the
 * models directly. Each context keeps its own filters, expanded sets and chosen pack versions
 * across switches.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiContextFilterController implements FilterController {

	/**
	 * Keyed by each context's long name; its key set is what getPossibleContexts exposes.
	 */
	private final Map<String, FilterController> controllersByContextLongName;
	/**
	 * Aliases from the short, core and plain names. When aliases are disabled this is an immutable
	 * empty map, so the alias lookup in selectContext simply misses.
	 */
	private final Map<String, FilterController> controllersByOtherContextNames;
	/**
	 * Models walked by resetModelModificationList, independent of which context is current.
	 */
	private final List<AbstractModel> models;
	private FilterController currentController;
	/**
	 * Long name of the selected context, as reported by getCurrentContext.
	 */
	private String currentContext;

	public MultiContextFilterController(Map<Context, ThirdPartyModel> modelsByContext) {
		// Aliases are accepted by default.
		this(modelsByContext, true);
	}

	public MultiContextFilterController(Map<Context, ThirdPartyModel> modelsByContext, boolean acceptOtherContextNames) {
		// The context count only sizes the initial capacity of the collections below.
		int contextNumber = modelsByContext.size();
		controllersByContextLongName = new HashMap<String, FilterController>(contextNumber);
		if (acceptOtherContextNames) {
			controllersByOtherContextNames = new HashMap<>(contextNumber);
		} else {
			controllersByOtherContextNames = Collections.emptyMap();
		}
		models = new ArrayList<AbstractModel>(contextNumber);
		models.addAll(modelsByContext.values());

		// "First" means first in the given map's iteration order. With an empty map the loop never
		// runs and currentController stays null, so the delegating methods need at least one
		// context.
		for (Map.Entry<Context, ThirdPartyModel> entry : modelsByContext.entrySet()) {
			Context context = entry.getKey();
			AbstractModel model = entry.getValue();

			models.add(model);
			FilterController contextController = new SingleContextFilterController(model);
			String contextName = context.getLongName();
			controllersByContextLongName.put(contextName, contextController);

			if (acceptOtherContextNames) {
				// If two contexts share an alias, the context iterated later overwrites the
				// earlier mapping for that name.
				controllersByOtherContextNames.put(context.getShortName(), contextController);
				controllersByOtherContextNames.put(context.getCoreName(), contextController);
				controllersByOtherContextNames.put(context.getName(), contextController);
			}

			// by default select first added model (ie first context)
			if (currentController == null) {
				currentController = contextController;
				currentContext = contextName;
			}
		}
	}

	@Override
	public ItemTree getItemTree() {
		// Like most methods here, this forwards to the controller picked by the last successful
		// selectContext, or to the constructor's default.
		return currentController.getItemTree();
	}

	@Override
	public void changeComponentState(String id, boolean selected) {
		currentController.changeComponentState(id, selected);
	}

	@Override
	public void commitSelection() {
		currentController.commitSelection();
	}

	@Override
	public void cancelSelection() {
		currentController.cancelSelection();
	}

	@Override
	public void updateRequiredPacks(Collection<RequiredPack> requiredPacks) {
		currentController.updateRequiredPacks(requiredPacks);
	}

	@Override
	public void resetModelModificationList() {
		// Unlike the other operations, this reaches every context's model, not just the current
		// one.
		for (AbstractModel model : models) {
			model.resetModificationList();
		}
	}

	@Override
	public void addFilter(FilterCriterion criterion, String value) {
		currentController.addFilter(criterion, value);
	}

	@Override
	public void addFilter(FilterCriterion criterion) {
		currentController.addFilter(criterion);
	}

	@Override
	public void removeFilters(FilterCriterion criterion) {
		currentController.removeFilters(criterion);
	}

	@Override
	public void removeFilter(FilterCriterion criterion, String value) {
		currentController.removeFilter(criterion, value);
	}

	@Override
	public void removeAllFilters() {
		currentController.removeAllFilters();
	}

	@Override
	public void queryModel() {
		currentController.queryModel();
	}

	@Override
	public boolean modelIsEmpty() {
		return currentController.modelIsEmpty();
	}

	@Override
	public ComponentDependencyTree getDependencyTree(String id, boolean withSolutions) {
		return currentController.getDependencyTree(id, withSolutions);
	}

	@Override
	public Map<String, Boolean> getFilterList(FilterCriterion criterion) {
		return currentController.getFilterList(criterion);
	}

	@Override
	public void downloadPack(String packFullName) {
		currentController.downloadPack(packFullName);
	}

	@Override
	public void updatePackPreference(String packFullName, boolean inPreferences) {
		currentController.updatePackPreference(packFullName, inPreferences);
	}

	@Override
	public void refresh() {
		currentController.refresh();
	}

	@Override
	public void disablePackVersion(String packVersion) {
		currentController.disablePackVersion(packVersion);
	}

	@Override
	public List<String> startMigration(String originPackFullName, String targetPackFullName) {
		return currentController.startMigration(originPackFullName, targetPackFullName);
	}

	@Override
	public String getSelectedPackVersion(String globalPackName) {
		return currentController.getSelectedPackVersion(globalPackName);
	}

	@Override
	public void setSelectedPackVersion(String globalPackName, String version) {
		currentController.setSelectedPackVersion(globalPackName, version);
	}

	public Collection<String> getPossibleContexts() {
		// Only long names are listed, although selectContext also accepts aliases.
		return controllersByContextLongName.keySet();
	}

	public boolean selectContext(String newContextName) {
		boolean status = true;

		// Long names are checked before aliases, so a name that is one context's long name and
		// another's alias selects the first.
		if (controllersByContextLongName.containsKey(newContextName)) {
			currentController = controllersByContextLongName.get(newContextName);
			currentContext = newContextName;
		} else if (controllersByOtherContextNames.containsKey(newContextName)) {
			// An alias switches the controller but leaves currentContext holding the previous long
			// name.
			currentController = controllersByOtherContextNames.get(newContextName);
		} else {
			// An unknown name returns false and leaves the current selection as it was.
			status = false;
		}

		return status;
	}

	public String getCurrentContext() {
		return currentContext;
	}

	@Override
	public Set<String> getExpandedPacks() {
		return currentController.getExpandedPacks();
	}

	@Override
	public Set<String> getExpandedBundles() {
		return currentController.getExpandedBundles();
	}

	@Override
	public boolean integrityCheckFailed() {
		return currentController.integrityCheckFailed();
	}

	@Override
	public void setIntegrityCheckFailed() {
		currentController.setIntegrityCheckFailed();
	}
}
