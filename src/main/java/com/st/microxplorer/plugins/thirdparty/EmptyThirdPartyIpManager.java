/*
 * Stands in for a third-party IP manager when there is nothing to manage. Each interface method
 * either does nothing or returns a fixed empty list, false, zero or null. One shared instance is
 * handed out through getInstance.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Empty implementation of ThirdPartyIpManagerInterface.
 */
public class EmptyThirdPartyIpManager implements ThirdPartyIpManagerInterface {
	private static EmptyThirdPartyIpManager instance;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private EmptyThirdPartyIpManager() {}

	/**
	 * Does nothing.
	 */
    @Override
	public void updatePacks(List<ModelPack> packList, List<String> addedPacks, List<String> modifiedPacks, List<String> removedPacks) {
		// nothing to do
	}

	/**
	 * @return an empty list.
	 */
    @Override
	public List<ThirdPartySw> getIpInUse() {
		// A new list on each call, so a caller may add to it without changing later results.
		return new ArrayList<ThirdPartySw>(0);
	}

	@Override
	public List<ThirdPartySw> restore(List<ThirdPartySw> ips) {
		// The given ips are ignored and none are reported as restored.
		return new ArrayList<ThirdPartySw>(0);
	}

	@Override
	public int updateModelDuringProjectLoad() {
		return 0;
	}
	
	@Override
	public boolean updateModel(ThirdPartySw ip) {
		return false;
	}
	
	public static EmptyThirdPartyIpManager getInstance() {
		if (instance == null)
			instance = new EmptyThirdPartyIpManager();
		return instance;
	}

	@Override
	public Map<String, Map<String, Map<String, Map<String, List<String>>>>> getFiles(Object packname) {
		// Returns null rather than an empty map, so a caller that iterates the result needs a null
		// check.
		return null;
		
	}
	
	@Override
	public void setTemplateFiles(Object ipModel) {

	}
}
