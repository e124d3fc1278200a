/*
 * Supplies a do-nothing ThirdPartyModelManager as a single shared instance. The constructor is
 * private and the one object is created when the class loads, so getInstance is the only way to
 * obtain it. Queries return null, false or immutable empty collections, and mutators do nothing.
 * Observer registration is accepted but dropped, so observers added here are never notified.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyThirdPartyModelManager implements ThirdPartyModelManager {

	/**
	 * Private so that no second instance can exist and the static field stays the only one.
	 */
	private EmptyThirdPartyModelManager() {
		//prevent instantiation
	}

	/**
	 * Created eagerly during class initialisation, so getInstance needs no locking and hands the
	 * same object to every caller.
	 */
	private static final EmptyThirdPartyModelManager instance = new EmptyThirdPartyModelManager();

	@Override
	public void setSwPacks(Map<String, XmlPack> swPacks) {

	}

	@Override
	public void addSwPack(XmlPack swPack) {

	}

	@Override
	public void removeSwPack(String fileName) {

	}

	@Override
	public void setSwPackLabel(String packName, String label) {

	}

	@Override
	public void removeSwPackLabel(String packName) {

	}

	@Override
	public void updateSwPack(XmlPack pack) {
	}

	@Override
	public ModelPack loadSwPack(ThirdPartySw ip) {
		// Returns null rather than an empty pack, so callers must check the result before using
		// it.
		return null;
	}

	@Override
	public void refresh(ModelRefreshType type) {

	}

	@Override
	public List<ModelPack> getModifiedPacks() {
		return Collections.emptyList();
	}

	@Override
	public List<ModelPack> getSelectedPacks() {
		return Collections.emptyList();
	}

	@Override
	public List<ModelPack> getAllPacks() {
		return Collections.emptyList();
	}

	@Override
	public ModelPack getPack(String packName) {
		return null;
	}

	@Override
	public Map<String, Set<String>> getSelectedComponentsByPack() {
		return Collections.emptyMap();
	}

	@Override
	public void setMigrationInfo(Map<String, List<MigrationVersion>> info) {

	}

	@Override
	public void updateMigrationInfo(List<String> tmpSwPacks) {
		
	}

	@Override
	public boolean apiExists(ModelComponent apiCmp, String viewName) {
		return false;
	}

	@Override
	public void selectApi(ModelComponent apiCmp, String viewName) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Map<Context, ThirdPartyModel> getModelsByContext() {
		return Collections.emptyMap();
	}

	/**
	 * The observer is not stored, so a later removeObserver has nothing to remove.
	 */
	@Override
	public void addObserver(Observer newObserver) {
		//nop
	}

	@Override
	public void removeObserver(Observer obs) {
		//nop
	}



	/**
	 * Typed as the interface, so callers can use the result wherever a real manager is expected.
	 */
	public static ThirdPartyModelManager getInstance() {
		return instance;
	}

}
