/*
 * Stands in for a third-party software-pack model when there is nothing to manage: it keeps no
 * state and every method declared here ignores its arguments. Void methods do nothing. Single-item
 * lookups (getPack, getDependencyTree, loadSwPack) return null, and both apiExists overloads
 * return false. List and map getters return the shared immutable empty collections from
 * java.util.Collections. Callers can therefore iterate results without special cases, but adding
 * to a returned collection throws UnsupportedOperationException. Because nothing is stored, calls
 * may come in any order and a later getter never reflects an earlier setter.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.util.ApiManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyThirdPartyModel extends AbstractModel implements ThirdPartyModelManager {

	@Override
	public void refresh(ModelRefreshType type) {

	}

	@Override
	public void resetModificationList() {

	}

	@Override
	public void updatePackPreference(String fullName, boolean inPreferences) {

	}

	@Override
	public void selectCmp(List<ModelComponent> newOffers) {
		//nop
	}

	@Override
	public ModelPack getPack(String packName) {
		// Unlike the collection getters, a pack lookup yields null rather than a placeholder pack,
		// so callers must null-check the result.
		return null;
	}

	@Override
	public List<ComponentTree> getComponents() {
		return Collections.emptyList();
	}

	@Override
	public ComponentDependencyTree getDependencyTree(String componentId, boolean keepDeps) {
		// No dependency tree is built for any id; callers get null, not an empty tree.
		return null;
	}

	@Override
	public void changeComponentState(String componentId, boolean newState) {

	}

	@Override
	public void downloadPack(String globalName) {

	}

	@Override
	public void commitSelection() {

	}

	@Override
	public void cancelSelection() {

	}

	@Override
	public void disablePackVersion(String globalName) {

	}

	@Override
	public List<MigrationVersion> getNextPackVersions(ModelThirdPartyPack pack) {
		return Collections.emptyList();
	}

	@Override
	public void setMigrationInfo(Map<String, List<MigrationVersion>> info) {

	}

	@Override
	public List<String> startMigration(String originPackFullName, String targetPackFullName) {
		// No migration runs, so the list of messages or names handed back is always empty.
		return Collections.emptyList();
	}

	@Override
	public boolean apiExists(ModelComponent apiCmp) {
		// No API is ever registered, so the selectApi and unselectApi calls below have nothing to
		// act on.
		return false;
	}

	@Override
	public void selectApi(ModelComponent apiCmp) {

	}

	@Override
	public void unselectApi(ModelComponent apiCmp) {

	}

	@Override
	public Map<String, List<ApiManager.ApiElement>> getAllApis() {
		return Collections.emptyMap();
	}

	@Override
	public void updateRequiredPacks(Collection<RequiredPack> newPacks) {

	}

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
		// Loading a pack from a ThirdPartySw creates nothing and returns null.
		return null;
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
	public Map<String, Set<String>> getSelectedComponentsByPack() {
		return Collections.emptyMap();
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

}
