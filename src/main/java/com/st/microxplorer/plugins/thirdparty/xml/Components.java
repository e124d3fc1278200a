/*
 * Holds, for one id, a list of offered filter components and a list of dependency filter
 * components. The setters replace a list's contents and clear it when given null. The getters
 * return the internal lists themselves, so changes made by callers show up here.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.ipmodeconfigmanager.xml.FilterComponent;

import java.util.ArrayList;
import java.util.List;

public final class Components {

	private String id = "";
	private List<FilterComponent> offeredComponents = new ArrayList<>();
	private List<FilterComponent> dependencyComponents = new ArrayList<>();
	private boolean compliant = true;

	public Components(String id) {
		super();
		this.id = id;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public String getId() {
		return id;
	}

	public void setOfferComponents(List<FilterComponent> filterList) {
		// The list is cleared in place rather than replaced, so lists returned earlier by the
		// getter see the new contents.
		offeredComponents.clear();
		if (filterList != null) {
			offeredComponents.addAll(filterList);
		}
	}

	public void setDependencyComponents(List<FilterComponent> filterList) {
		dependencyComponents.clear();
		if (filterList != null) {
			dependencyComponents.addAll(filterList);
		}
	}

	public List<FilterComponent> getOfferComponents() {
		return offeredComponents;
	}

	public List<FilterComponent> getDependencyComponents() {
		return dependencyComponents;
	}
}
