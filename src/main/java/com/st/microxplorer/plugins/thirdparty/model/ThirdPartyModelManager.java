/*
 * Declares the operations shared by the single-context, per-context, multi-context and empty pack
 * managers. These cover loading, updating and labelling packs, reading selections, migration info,
 * per-context API checks, observers and disposal.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ThirdPartyModelManager {
	void setSwPacks(Map<String, XmlPack> swPacks);

	void addSwPack(XmlPack swPack);

	void removeSwPack(String packName);

	void setSwPackLabel(String packName, String version);

	void removeSwPackLabel(String packName);

	void updateSwPack(XmlPack xmlPack);

	ModelPack loadSwPack(ThirdPartySw ip);

	void refresh(ModelRefreshType type);

	List<ModelPack> getModifiedPacks();

	List<ModelPack> getSelectedPacks();

	List<ModelPack> getAllPacks();

	ModelPack getPack(String packName);

	Map<String, Set<String>> getSelectedComponentsByPack();

	void setMigrationInfo(Map<String, List<MigrationVersion>> info);

	void updateMigrationInfo(List<String> missingMigration);

	/**
	 * The context argument is a context short name, which MultiContextThirdPartyModelManager
	 * compares with Context.getShortName.
	 */
	boolean apiExists(ModelComponent apiComp, String context);

	void selectApi(ModelComponent modelComp, String context);

	void dispose();
	
	Map<Context, ThirdPartyModel> getModelsByContext();
	
	void addObserver(Observer obs);
	void removeObserver(Observer obs);
	
	/**
	 * REBUILD carries requireDependencyRebuild set to true and UPDATE carries false.
	 * Implementations read this flag from the type passed to refresh.
	 */
	enum ModelRefreshType {
		REBUILD(true),
		UPDATE(false)
		;

		public final boolean requireDependencyRebuild;
		private ModelRefreshType(boolean requireDependencyRebuild) {
			this.requireDependencyRebuild = requireDependencyRebuild;
		}
	}
}
