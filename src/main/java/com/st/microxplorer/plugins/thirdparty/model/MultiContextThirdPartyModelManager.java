/*
 * Fans each model operation out to one ContextThirdPartyModel per allowed context. Pack changes,
 * migration info, refresh, disposal and observers go to every model in constructor order. Query
 * results are either merged (lists concatenated, maps combined) or taken from the first model that
 * answers. API checks are routed by context short name through modelsByContext. The list and the
 * map are filled once in the constructor and hold the same model instances.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model manager in case of multiple Third Party compatible contexts
 */
public class MultiContextThirdPartyModelManager implements ThirdPartyModelManager {
	/**
	 * Used to route API calls by context. If two contexts are equal as keys, the map keeps only
	 * the later model, while the list holds both.
	 */
	private final Map<Context, ThirdPartyModel> modelsByContext;
	/**
	 * Keeps the order of the contexts given to the constructor, which fixes the order of
	 * broadcasts and which model wins in first-match searches.
	 */
	private final List<ThirdPartyModel> models;

	/**
	 * Default constructor
	 * @param mcu
	 * @param contexts
	 * @param preferences
	 * @param engine
	 */
	public MultiContextThirdPartyModelManager(Mcu mcu,
			List<Context> contexts,
			PackPreferences preferences, Engine engine) {
		int contextNumber = contexts.size();
		this.modelsByContext = new HashMap<>(contextNumber);
		this.models = new ArrayList<>(contextNumber);

		for(Context context : contexts) {
			ThirdPartyModel model = new ContextThirdPartyModel(mcu, context, preferences, engine);
			models.add(model);
			modelsByContext.put(context, model);
		}
	}
	@Override
	public void setSwPacks(Map<String, XmlPack> swPacks) {
		for(ThirdPartyModel model : models) {
			model.setSwPacks(swPacks);
		}
	}

	@Override
	public void addSwPack(XmlPack swPack) {
		for(ThirdPartyModel model : models) {
			model.addSwPack(swPack);
		}
	}

	@Override
	public void removeSwPack(String swPackName) {
		for(ThirdPartyModel model : models) {
			model.removeSwPack(swPackName);
		}
	}

	@Override
	public void setSwPackLabel(String swPackName, String version) {
		for(ThirdPartyModel model : models) {
			model.setSwPackLabel(swPackName, version);
		}
	}

	@Override
	public void removeSwPackLabel(String swPackName) {
		for(ThirdPartyModel model : models) {
			model.removeSwPackLabel(swPackName);
		}
	}
	
	@Override
	public void updateSwPack(XmlPack xmlPack) {
		for(ThirdPartyModel model : models) {
			model.updateSwPack(xmlPack);
		}
	}

	@Override
	public List<ModelPack> getModifiedPacks() {
		List<ModelPack> modifiedPacks = new ArrayList<>();

		for(ThirdPartyModel model : models) {
			// Results are concatenated per model, so a pack modified in two contexts appears once
			// for each context.
			modifiedPacks.addAll(model.getModifiedPacks());
		}

		return modifiedPacks;
	}
	@Override
	public List<ModelPack> getSelectedPacks() {
		List<ModelPack> selectedPacks = new ArrayList<>();

		for(ThirdPartyModel model : models) {
			selectedPacks.addAll(model.getSelectedPacks());
		}

		return selectedPacks;
	}

	@Override
	public List<ModelPack> getAllPacks() {
		// Only the first model's packs are returned and the others are not consulted. With no
		// contexts the result is an empty list.
		if(! models.isEmpty()) {
			return models.get(0).getAllPacks();
		} else {
			return Collections.emptyList();
		}
	}
	@Override
	public ModelPack getPack(String packName) {

		ModelPack searchedPack;
		for(ThirdPartyModel model : models) {
			searchedPack = model.getPack(packName);
			if(searchedPack != null) {
				return searchedPack;
			}
		}

		return null;

	}
	@Override
	public Map<String, Set<String>> getSelectedComponentsByPack() {
		Map<String, Set<String>> componentsByPack = new HashMap<>();
		for(ThirdPartyModel model : models) {
			// putAll keeps only the last model's set for a pack name found in several contexts;
			// the sets are not merged. For example, {A} from the first model and {B} from the
			// second gives {B}.
			componentsByPack.putAll(model.getSelectedComponentsByPack());
		}

		return componentsByPack;

	}
	@Override
	public ModelPack loadSwPack(ThirdPartySw thirdPartySw) {
		ModelPack modelPack = null;
		// The first model that returns a pack ends the loop, so later models never load it. The
		// result is null when no model loads it.
		for(ThirdPartyModel model : models) {
			modelPack = model.loadSwPack(thirdPartySw);
			if(modelPack != null) {
				break;
			}
		}

		return modelPack;
	}
	@Override
	public void setMigrationInfo(Map<String, List<MigrationVersion>> info) {
		for(ThirdPartyModel model : models) {
			model.setMigrationInfo(info);
		}
	}
	@Override
	public void updateMigrationInfo(List<String> missingMigration) {
		for(ThirdPartyModel model : models) {
			// An empty list skips every model, including the first.
			if(!missingMigration.isEmpty()) {
				model.updateMigrationInfo(missingMigration);
			}
		}
	}
	@Override
	public boolean apiExists(ModelComponent comp, String context) {
		boolean result = false;
		for(Map.Entry<Context, ThirdPartyModel> entry : modelsByContext.entrySet()) {
			// Contexts are matched by short name. The result is true as soon as one matching
			// context's model reports the API, and false for an unknown name.
			if(entry.getKey().getShortName().equals(context)) {
				if(entry.getValue().apiExists(comp)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public void selectApi(ModelComponent comp, String context) {
		for(Map.Entry<Context, ThirdPartyModel> entry : modelsByContext.entrySet()) {
			// Every context with a matching short name gets the selection, with no early exit. An
			// unknown name does nothing.
			if(entry.getKey().getShortName().equals(context)) {
				entry.getValue().selectApi(comp);
			}
		}

	}
	@Override
	public void refresh(ModelRefreshType type) {
		for(ThirdPartyModel model : models) {
			model.refresh(type);
		}
	}
	@Override
	public void dispose() {
		for(ThirdPartyModel model : models) {
			model.dispose();
		}		
	}
	
	@Override
	public Map<Context, ThirdPartyModel> getModelsByContext(){
		// Returns the internal map itself, so changes made by the caller alter this manager's
		// routing.
		return modelsByContext;
	}
	
	@Override
	public void addObserver(Observer obs) {
		for(ThirdPartyModel model : models) {
			model.addObserver(obs);
		}		
	}
	@Override
	public void removeObserver(Observer obs) {
		for(ThirdPartyModel model : models) {
			model.removeObserver(obs);
		}			
	}
}
