package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.util.ApiManager;

/**
 * Tree row for one API exposed by a pack. The API data comes from the host's API element; the
 * MCU check is the one of the owning pack.
 */
public class ApiItem {

	private final PackItem pack;
	private final ApiManager.ApiElement api;

	public ApiItem(PackItem pack, ApiManager.ApiElement api) {
		this.pack = pack;
		this.api = api;
	}

	public String getPdscClass() {
		return api.getPdscClass();
	}

	public String getGroup() {
		return api.getGroup();
	}

	public String getVersion() {
		return api.getVersion();
	}

	public String getPackFullName() {
		return api.getPackFullName();
	}

	public boolean isSelected() {
		return api.isSelected();
	}

	public boolean packIsVerifiedOnCurrentMcu() {
		return pack.packIsVerifiedOnCurrentMcu();
	}
}
