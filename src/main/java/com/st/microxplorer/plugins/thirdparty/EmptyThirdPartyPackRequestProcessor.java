/*
 * Provides a no-op pack request processor that never reads its arguments. Each status-returning
 * method reports EngineStatus.ERROR, each list-returning method returns an empty list, and
 * checkPackInUse returns 0. Callers therefore see every request as failed or as yielding nothing.
 * getInstance lazily builds one shared instance.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Empty implementation of ThirdPartyPackRequestProcessorInterface.
 */
public class EmptyThirdPartyPackRequestProcessor implements ThirdPartyPackRequestProcessorInterface{
	
	private static EmptyThirdPartyPackRequestProcessor instance;

	/**
	 * Protected rather than private, so a subclass can override selected methods; getInstance
	 * still creates this base class.
	 */
	protected EmptyThirdPartyPackRequestProcessor(){}

	/**
	 * @return EngineStatus.ERROR
	 */
	public EngineStatus populateSwPack (Object packs) {
		return EngineStatus.ERROR;
	}

	/**
	 * @return an empty list
	 */
	public List<PackFailure> addSoftwarePack (Object packs, Map<String, XmlPack> packMapToUpdate, boolean newPack){
		// Collections.emptyList is immutable, unlike the new ArrayList results of
		// getAllSoftwarePackWithNewItems and getListOfPackNotPopulated, so adding to it throws
		// UnsupportedOperationException.
		return Collections.emptyList();
	}
	
	
	/**
	 * @return an empty list
	 */
	public List<PackFailure> removeSoftwarePack (Object packs, boolean forcedRemove, Map<String, XmlPack> packMapToUpdate){
		return  Collections.emptyList();
	}
	
	/**
	 * @return an empty list
	 */
	public List<String> getAllSoftwarePackWithNewItems(Object xmlPackList) {
		return new ArrayList<String>(0);
	}
	
	/**
	 * @return EngineStatus.ERROR
	 */
	public EngineStatus setLabelMadeForStm32(Object labels){
		return EngineStatus.ERROR;
	}
	

	/**
	 * @return EngineStatus.ERROR
	 */
	public EngineStatus removeLabelMadeForStm32(Object packs){
		return EngineStatus.ERROR;
	}

	/**
	 * @return an empty list
	 */
	public List<String> getListOfPackNotPopulated (){
		return new ArrayList<String>(0);
	}
	
	
	/**
	 * @return 0
	 */
	public int checkPackInUse(Object vendorNameVersion) {
		return 0;
	}
	

	/**
	 * @return an empty list
	 */
	public List<PackFailure> setPopulateState(String xmlPackName, SoftwarePackStatus status){
		return Collections.emptyList();
	}

	
	/**
	 * @return EngineStatus.ERROR
	 */
	public EngineStatus checkPdscCondition(Object conditionRequest) {
		return EngineStatus.ERROR;
	}
	
	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static EmptyThirdPartyPackRequestProcessor getInstance() {
		if (instance == null)
			instance = new EmptyThirdPartyPackRequestProcessor();
		return instance;
	}
	
	
}
