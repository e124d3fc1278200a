package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter values by criterion. A component matches when, for every criterion that has values, its
 * attribute equals one of them (values of one criterion are alternatives, criteria add up).
 */
public class QueryFilter {

	private final Map<FilterCriterion, Set<String>> filters = new EnumMap<>(FilterCriterion.class);

	public void addFilter(FilterCriterion criterion, String value) {
		filters.computeIfAbsent(criterion, c -> new LinkedHashSet<>()).add(value);
	}

	public void removeFilters(FilterCriterion criterion) {
		filters.remove(criterion);
	}

	public void removeFilter(FilterCriterion criterion, String value) {
		Set<String> values = filters.get(criterion);
		if (values != null) {
			values.remove(value);
			if (values.isEmpty()) {
				filters.remove(criterion);
			}
		}
	}

	public void removeAllFilters() {
		filters.clear();
	}

	public boolean isEmpty() {
		return filters.isEmpty();
	}

	public boolean isSetAsFilter(FilterCriterion criterion, String value) {
		Set<String> values = filters.get(criterion);
		return values != null && values.contains(value);
	}

	public boolean componentMatchFilters(ModelComponent component) {
		for (Map.Entry<FilterCriterion, Set<String>> filter : filters.entrySet()) {
			if (!filter.getValue().contains(getValue(component, filter.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds one PackItem per tree with its matching components, in tree order, and the APIs the
	 * pack provides (keyed by pack full name). Without filters every pack is kept, even one with
	 * no component; with filters only packs with a matching component are kept. Packs are ordered
	 * by PackItemComparator.
	 */
	public ItemTree process(List<ComponentTree> trees, Map<String, List<ApiManager.ApiElement>> apis) {
		List<PackItem> packs = new ArrayList<>();
		for (ComponentTree tree : trees) {
			List<ModelComponent> matching = new ArrayList<>();
			for (ModelComponent component : tree.getLeaves()) {
				if (componentMatchFilters(component)) {
					matching.add(component);
				}
			}
			if (matching.isEmpty() && !isEmpty()) {
				continue;
			}
			ModelPack pack = tree.getPack();
			PackItem packItem = new PackItem(pack, apis.get(pack.getFullName()));
			for (ModelComponent component : matching) {
				packItem.addBundle(component);
			}
			packs.add(packItem);
		}
		Collections.sort(packs, new PackItemComparator());
		return new ItemTree(packs);
	}

	private static String getValue(ModelComponent component, FilterCriterion criterion) {
		switch (criterion) {
		case PACK_VENDOR:
			return component.getPackVendor();
		case PACK_NAME:
			return component.getPackName();
		case PACK_VERSION:
			return component.getPackVersion();
		case BUNDLE:
			return component.getBundle();
		case VENDOR:
			return component.getVendor();
		case CLASS:
			return component.getPdscClass();
		case GROUP:
			return component.getGroup();
		case SUBGROUP:
			return component.getSubGroup();
		case VARIANT:
			return component.getVariant();
		default:
			return null;
		}
	}
}
