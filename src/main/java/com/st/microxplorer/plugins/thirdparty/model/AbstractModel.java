/*
 * Abstract contract for a third-party pack model: refreshing, component selection with commit and
 * cancel, dependency trees, pack download, version disabling and migration, and API selection, all
 * left to subclasses. The observer list is the only shared state, and subclasses read it directly
 * to notify registered views.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class AbstractModel {

    /**
     * Protected so subclasses can iterate it when notifying; as an ArrayList it keeps registration
     * order and allows duplicates.
     */
    protected final ArrayList<Observer> observerList = new ArrayList<>();

    public abstract void refresh(ThirdPartyModelManager.ModelRefreshType refreshType);

    public abstract void resetModificationList();

    public abstract void updatePackPreference(String packId, boolean inPreferences);

    public abstract void selectCmp(List<ModelComponent> comps);

    public abstract ModelPack getPack(String id);

    public AbstractModel() {
        super();
    }

    /**
     * There is no duplicate check, so registering the same observer twice adds it twice.
     */
    public void addObserver(Observer obs) {
        this.observerList.add(obs);

    }

    /**
     * ArrayList.remove drops only the first matching entry, so an observer registered twice stays
     * registered once.
     */
    public void removeObserver(Observer obs) {
        this.observerList.remove(obs);

    }

    public abstract List<ComponentTree> getComponents();

    public abstract ComponentDependencyTree getDependencyTree(String componentId, boolean invisible);

    public abstract void changeComponentState(String componentId, boolean selected);

    public abstract void downloadPack(String id);

    public abstract void commitSelection();

    public abstract void cancelSelection();

    public abstract void disablePackVersion(String id);

    public abstract List<MigrationVersion> getNextPackVersions(ModelThirdPartyPack pack);

    public abstract void setMigrationInfo(Map<String, List<MigrationVersion>> migrationInfo);

    public abstract List<String> startMigration(String packId, String newVersion);

    public abstract boolean apiExists(ModelComponent selectedComponent);

    public abstract void selectApi(ModelComponent selectedComponent);

    public abstract void unselectApi(ModelComponent selectedComponent);

    public abstract Map<String, List<ApiManager.ApiElement>> getAllApis();

    public abstract void updateRequiredPacks(Collection<RequiredPack> allRequiredPacks);

}
