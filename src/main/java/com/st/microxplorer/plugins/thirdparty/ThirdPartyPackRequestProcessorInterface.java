/*
 * Declares the pack requests served by ThirdPartyPackRequestProcessor. Most take an untyped Object
 * whose shape is checked at run time. Results come back as EngineStatus codes, PackFailure lists,
 * name lists or an int flag instead of thrown exceptions.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.List;
import java.util.Map;

public interface ThirdPartyPackRequestProcessorInterface {

	EngineStatus populateSwPack(Object packs);

	List<PackFailure> addSoftwarePack(Object packs, Map<String, XmlPack> packMap, boolean newPack);

	List<PackFailure> removeSoftwarePack(Object packs, boolean forcedRemove, Map<String, XmlPack> packMap);

	List<String> getAllSoftwarePackWithNewItems(Object newItems);

	EngineStatus setLabelMadeForStm32(Object labels);

	EngineStatus removeLabelMadeForStm32(Object packs);

	List<String> getListOfPackNotPopulated();

	int checkPackInUse(Object vendorNameVersion);

	List<PackFailure> setPopulateState(String packName, SoftwarePackStatus state);

	EngineStatus checkPdscCondition(Object conditionRequest);

}
