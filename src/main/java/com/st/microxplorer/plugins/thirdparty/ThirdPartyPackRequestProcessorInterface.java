package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.List;
import java.util.Map;

/**
 * Most Object parameters carry a list of pack name strings, and setLabelMadeForStm32 takes a map
 * of strings. Wrong shapes yield an error status, a failure entry or zero.
 */
public interface ThirdPartyPackRequestProcessorInterface {

	EngineStatus populateSwPack(Object paramTask);

	List<PackFailure> addSoftwarePack(Object paramTask, Map<String, XmlPack> packMap, boolean newPack);

	List<PackFailure> removeSoftwarePack(Object paramTask, boolean forcedRemove, Map<String, XmlPack> packMap);

	List<String> getAllSoftwarePackWithNewItems(Object newItems);

	EngineStatus setLabelMadeForStm32(Object paramTask);

	EngineStatus removeLabelMadeForStm32(Object paramTask);

	List<String> getListOfPackNotPopulated();

	int checkPackInUse(Object paramTask);

	List<PackFailure> setPopulateState(String swPack, SoftwarePackStatus state);

	EngineStatus checkPdcsCondition(Object paramTask);

}
