/*
 * Keeps the in-memory model of the software packs available to an MCU project. It turns XML pack
 * descriptions into model packs, indexes their leaf components by id, registers their APIs with
 * the ApiManager, and records which packs and components the user changed so that a selection can
 * be committed or cancelled. Selection changes go through changeComponentState, which updates the
 * pack's selected flag, the preferences and the API selection, then recomputes dependency status
 * over every pack and pushes both results to the observers. It also drives pack migration through
 * the Migration helper, acting as its result listener, and reverts the added or removed IPs when a
 * migrated selection is cancelled. setSwPacks or addSwPack must run before the selection calls,
 * because every lookup goes through allPacks and componentMap, which those calls fill.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.engine.DownloadThirdPartyThread;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlDriverPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.util.ApiManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ThirdPartyModel extends AbstractModel implements Migration.MigrationResultListener, ThirdPartyModelManager {

    /**
     * Carries the pack name as its message. Because it is an inner, non-static class, each
     * instance belongs to an enclosing model.
     */
    public class PackNotFoundException extends Exception {
        public PackNotFoundException(String packName) {
            super(packName);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(ThirdPartyModel.class);

    /**
     * Model packs keyed by full name, as built by XmlPack.createFullName or returned by
     * getFullName. It holds peripheral, driver, integrated and third-party packs alike.
     */
    private final Map<String, ModelPack> allPacks = new HashMap<>();
    /**
     * Raw XML descriptors keyed by full name. setSwPacks stores denied packs here too, because
     * putAll runs before the deny filter, while addSwPack stores only packs that are not denied.
     */
    private final Map<String,XmlPack> currentSwPacks = new HashMap<>();
    /**
     * Leaf components of all registered packs, keyed by component id. Because registerPack uses
     * putAll, a later pack with the same leaf id replaces the earlier entry.
     */
    private final Map<String, ModelComponent> componentMap = new HashMap<>();
    private final Map<String, ModelComponent> linkedMap = new HashMap<>();
    /**
     * A set, so a pack that is changed several times appears once. Only resetModificationList
     * empties it; commitSelection leaves it as it is.
     */
    private final Set<ModelPack> modifiedPacks = new HashSet<>();
    /**
     * Components touched since the last commit or cancel. cancelSelection replays each entry with
     * its selection flipped.
     */
    private final List<ModelComponent> modifiedComponents = new ArrayList<>();
    /**
     * Application components from every pack, collected on registration. They are the only input
     * to the pairwise deny relationships.
     */
    private final List<ModelComponent> applications = new ArrayList<>();
    /**
     * Keeps a reference to every download thread started by downloadPack.
     */
    private final List<DownloadThirdPartyThread> dwlThreadList = new ArrayList<>();
    private final PackPreferences preferences;
    private PluginView updater;
    /**
     * Migration targets per pack full name. registerPack applies them as well, so packs registered
     * after setMigrationInfo still receive their list.
     */
    private final Map<String,List<MigrationVersion>> migrationInfo = new HashMap<>();
    /**
     * Driver and integrated model packs, kept only so that dispose can detach their listeners.
     */
    private final Set<ModelIntegratedPack> integratedPacks = new HashSet<>();
    /**
     * Peripheral packs built from the MCU, kept so that dispose can remove their listeners.
     */
    private final Set<McuPack> mcuPacks = new HashSet<>();

    protected final Mcu mcu;
    private final Engine engine;

    /**
     * Maps the construction context to this model. The public constructor passes null, so that key
     * can be null.
     */
    private final Map<Context, ThirdPartyModel> modelsByContext = new HashMap<>();

    //to detect if a migration has been accepted or refused
    private boolean migrationAccepted = false ;
	
	/**
	 * Assigned from ApiManager.getInstance in the constructor and used for every API registration,
	 * lookup and selection.
	 */
	protected ApiManager apiManager = null;

    //Get all the components of the current model
    public Map<String, ModelComponent> getComponentMap(){
        // Returns the live map rather than a copy, so any change a caller makes affects lookups
        // inside the model.
        return(componentMap);
    }

    @Override
    public void dispose(){
        // Only listeners are detached here. The packs stay in allPacks and the other maps.
        for(ModelIntegratedPack pack: integratedPacks){
            pack.removeListener();
        }

        for(McuPack pack : mcuPacks){
            pack.removeListeners();
        }
    }


    /**
     * Delegates with a null context, which becomes the key for this model in modelsByContext.
     */
    public ThirdPartyModel(Mcu mcu,PackPreferences preferences,Engine engine) {
    	this(mcu, preferences, engine, null);
    }

    protected ThirdPartyModel(Mcu mcu, PackPreferences preferences, Engine engine, Context context) {
        this.mcu = mcu;
        this.engine = engine;
        this.preferences = preferences;

        try {
            // A NullPointerException from the plugin lookup is treated as "no updater", which
            // leaves updater null so that getPackRepository falls back to its default.
            updater = PluginManage.getPlugin("Updater");
        } catch (NullPointerException e) {
            updater = null;
            LOGGER.debug("No updater available");
        }

        apiManager = ApiManager.getInstance();

        this.modelsByContext.put(context, this);
    }

    /*Get the repository of the pack from the updater, "xxx" if no updater is available*/
    public String getPackRepository(String packName){
        String packURI = null;

        if (updater != null){
            // The updater's answer is cast to String and returned as it is, so it may be null even
            // when an updater exists.
            packURI = (String) updater.getSpecificTask(24, packName);
            return(packURI);
        }
        return("xxx");
    }


    @Override
    public void refresh(ModelRefreshType type) {
        // Matchings and denials are rebuilt before the observers are told, so that observers
        // reading the model see the current links.
        if (type.requireDependencyRebuild){
            buildExternalMatchings();
            buildDenyRelationships();
        }
        for (Observer obs : observerList) {
            obs.modelUpdated();
        }
    }

    @Override
    public void resetModificationList() {
        modifiedComponents.clear();
        modifiedPacks.clear();
    }

    /*Set the label of the swPack to the true*/
    @Override
    public void setSwPackLabel(String swPackName, String labelVersion) {
        // Splits into at most three parts, so the version keeps its own dots. For example,
        // "ARM.CMSIS.5.9.0" gives vendor "ARM", name "CMSIS" and version "5.9.0".
        String[] parts = StringUtils.split(swPackName, ".", 3);
        if (parts.length>0) {
            String vendor = parts[0];
            String name = parts[1];
            String version = parts[2];
            String packId = XmlPack.createFullName(vendor, name, version);
            // The XML descriptor stores the label as the string "true" and the model pack stores
            // it as a boolean; both are set so that they stay in step.
            if (currentSwPacks.containsKey(packId)) {
                XmlPack pack = currentSwPacks.get(packId);
                if (pack instanceof XmlThirdPartyPack) {
                    XmlThirdPartyPack tp = (XmlThirdPartyPack) pack;
                    tp.setLabel("true");
                    tp.setLabelVersion(labelVersion);
                }
            }
            if (allPacks.containsKey(packId)) {
                ModelPack pack = allPacks.get(packId);
                if (pack instanceof ModelThirdPartyPack) {
                    ModelThirdPartyPack tp = (ModelThirdPartyPack) pack;
                    tp.setLabel(true);
                    tp.setLabelVersion(labelVersion);
                }
            }
        }
    }

    /*Set the label of the swPack to the false*/
    @Override
    public void removeSwPackLabel(String swPackName) {
        // Uses the same three-part split as setSwPackLabel. Only the label is reset, and any label
        // version set earlier is left in place.
        String[] parts = StringUtils.split(swPackName,".",3);
        if(parts.length>0) {
            String vendor = parts[0];
            String name = parts[1];
            String version = parts[2];
            String packId = XmlPack.createFullName(vendor,name,version);
            if (currentSwPacks.containsKey(packId)) {
                XmlPack pack = currentSwPacks.get(packId);
                if (pack instanceof XmlThirdPartyPack) {
                    ((XmlThirdPartyPack) pack).setLabel("false");
                }
            }
            if (allPacks.containsKey(packId)) {
                ModelPack pack = allPacks.get(packId);
                if (pack instanceof ModelThirdPartyPack) {
                    ((ModelThirdPartyPack) pack).setLabel(false);
                }
            }
        }
    }

    /*Set the swPacks :
    * Build of ModelPeripheral Pack
    * Build of the model packs of the non denied swPacks
    * Rebuild External Matchings*/
    @Override
    public void setSwPacks(Map<String, XmlPack> swPacks) {
        // Every descriptor is stored, but only packs not labelled "deny" become model packs. When
        // an MCU is present, a peripheral pack for it is registered first.
        this.currentSwPacks.putAll(swPacks);
        Collection<XmlPack> packList = swPacks.values();
        if(mcu!=null) {
            ModelPeripheralPack pack = new ModelPeripheralPack(mcu, this);
            registerPack(pack);
            mcuPacks.add(pack);
        }

        //Build all packModel
        for(XmlPack swPack : packList){
            if(!"deny".contentEquals(swPack.getLabel())){

                for (ModelPack newPack : createPack(swPack)) {
                    registerPack(newPack);
                    // Each new pack is checked against the MCU as soon as it is registered.
                    checkIfVerified(newPack);
                }
            }
        }

        //Build the external reference of the packs
        buildExternalMatchings();
    }

    /**
     * Hands each pack the components of every pack, so that references into other packs can
     * resolve. It is called from setSwPacks and from refresh when a dependency rebuild is
     * requested.
     */
    private void buildExternalMatchings() {
        Collection<ModelComponent> allComponents = componentMap.values();
        for(ModelPack pack : allPacks.values()){
            pack.buildExternalMatchings(allComponents);
        }
    }


    @Override
    public void addSwPack(XmlPack swPack){
        // Denied packs are skipped entirely and are not even stored in currentSwPacks.
        if (swPack.getLabel().contentEquals("deny")) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("skip add "+swPack.getFullName());
            }
        } else {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("add "+swPack.getFullName());
            }

            String packId = swPack.getFullName();
            // A full name that is already known is ignored, so adding the same pack again neither
            // duplicates nor replaces it. Unlike setSwPacks, this path does not rebuild external
            // matchings; refresh with a dependency rebuild does that.
            if (!currentSwPacks.containsKey(packId)) {
                currentSwPacks.put(packId, swPack);

                for (ModelPack modelPack : createPack(swPack)) {
                    registerPack(modelPack);
                    checkIfVerified(modelPack);
                }
            }
        }
    }

    @Override
    public void removeSwPack(String swPackName){
        // Same vendor.name.version parsing as setSwPackLabel. The pack's APIs are unregistered
        // from the API manager before it is dropped from allPacks, with its components.
        String[] parts = StringUtils.split(swPackName,".",3);
        if(parts.length>0) {
            String vendor = parts[0];
            String name = parts[1];
            String version = parts[2];
            String packId = XmlPack.createFullName(vendor,name,version);
            if (currentSwPacks.containsKey(packId)) {
                currentSwPacks.remove(packId);
            }
            if (allPacks.containsKey(packId)) {
                ModelPack packToRemove = allPacks.get(packId);

                if(!packToRemove.getApis().isEmpty())
                    removeApis(packToRemove);
                
                allPacks.remove(packId);
                // Only the ids of this pack's leaves are removed. If another pack had replaced an
                // entry with the same id, that entry goes as well.
                componentMap.keySet().removeAll(packToRemove.getLeaves().keySet());
                // Applications are matched to the removed pack by object identity.
                applications.removeIf(component -> component.getPack() == packToRemove);
            }
        }
    }

    @Override
    public void updateSwPack(XmlPack swPack){
        // Only the downloaded status of an already registered model pack is refreshed, converted
        // from the descriptor's populate value. Unknown packs are ignored, and currentSwPacks
        // keeps its earlier descriptor.
        if (!"deny".contentEquals(swPack.getLabel())) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("update "+swPack.getFullName());
            }
            String packId = swPack.getFullName();
            if(allPacks.containsKey(packId)) {
                ModelPack modelPack = allPacks.get(packId);
                modelPack.setDownloaded(PackStatus.convert(swPack.getPopulate()));

            }
        } else {
            if (LOGGER.isTraceEnabled() ){

                LOGGER.trace("skip update "+swPack.getFullName());
            }
        }
    }
    /* Load the swPack of the IP and select its components */
    @Override
    public ModelPack loadSwPack(ThirdPartySw ip) {
        // Uses the IP name as the pack id. The result is null when no third-party pack has that
        // name or when the pack's context differs from the IP's.
        return selectPackComponents(ip.getName(), ip);
    }

    /* Get the pack corresponding to the id in allPackMap */
    @Override
    public ModelPack getPack(String id) {
        ModelPack matchingPack = null;
        // Returns null for an unknown id.
        if (allPacks.containsKey(id)) {
            matchingPack = allPacks.get(id);
        }
        return(matchingPack);
    }

    @Override
    public void selectCmp(List<ModelComponent> cmps) {
        // Each component is recorded as modified, selected, and then dependency status is
        // recomputed. The status map is discarded, no observer is notified and pack-level state is
        // not touched here.
        for (ModelComponent cmp : cmps) {
            modifiedComponents.add(cmp);
            cmp.select(true);
            updateDependencyStatus(cmp);
        }
    }

    /*Get All the modified packs*/
    @Override
    public List<ModelPack> getModifiedPacks() {
        // Returns a copy whose order follows HashSet iteration, so it is not stable between calls.
        return new ArrayList<>(modifiedPacks);
    }

    /*Get all the selected packs*/
    @Override
    public List<ModelPack> getSelectedPacks() {
        List<ModelPack> selectedPacks = new ArrayList<>(); //List of selected packs
        for (ModelPack pack : allPacks.values()) {
            // Integrated packs are left out even when they are selected.
            if (!pack.isIntegrated()) {
                if(pack.isSelected()) {
                    selectedPacks.add(pack);
                }
            }
        }
        return (selectedPacks);
    }

    /*Get the list of all associated packs*/
    @Override
    public List<ModelPack> getAllPacks() {
        // Returns a fresh snapshot list; changing it does not affect allPacks.
        List<ModelPack> packs = new ArrayList<>();
        for (ModelPack pack : allPacks.values()){
            packs.add(pack);
        }
        return packs;
    }

    /*Get the component given by the id*/
    public ModelComponent getComponent(String id){
        // Returns null for an unknown id.
        return(componentMap.get(id));
    }


    /*Get the enabled state of the component and of its deniers*/
    private Map<String,Boolean> getState(ModelComponent component) {
        // Holds the component's enabled flag plus the flag of each of its deniers, keyed by id. It
        // becomes the selection status map sent to observers.
        Map<String, Boolean> newStates = new HashMap<>();
        newStates.put(component.getId(),component.isEnabled());
        linkedMap.clear();
        processDeniedComponents(component, newStates);
        return newStates;
    }


    private void processDeniedComponents(ModelComponent component, Map<String,Boolean> newStates){
        Set<ModelComponent> linkedComponents = component.getDeniers();
        for (ModelComponent denier : linkedComponents) {
            newStates.put(denier.getId(),denier.isEnabled());
        }
    }

    /**
     * Every component's deniers are cleared first, so after a rebuild only the application-level
     * denials remain.
     */
    private void buildDenyRelationships() {
        Collection<ModelComponent> allComponents = componentMap.values();
        for (ModelComponent component : allComponents) {
            component.getDeniers().clear();
        }
        //apply all denier to all application components
        buildApplicationDenyRelationShips();
    }

    /**
     * Checks each unordered pair once, because k starts after i. Applications from different pack
     * global names deny each other both ways. For example, with A1 and A2 from pack P and B from
     * pack Q, the result is A1–B and A2–B, but no denial between A1 and A2. With zero or one
     * application, the loop does nothing.
     */
    private void buildApplicationDenyRelationShips() {
        ModelComponent[] appComponents = applications.toArray(new ModelComponent[0]);
        int appCount = appComponents.length;
        for (int i=0; i < (appCount-1); i++) {
            ModelComponent current = appComponents[i];
            // The logged index i is zero-based, so the last line logged reads appCount-2 of
            // appCount.
            LOGGER.debug(String.format("Build application denial: %s [%d/%d]", current.getId(), i, appCount));
            for (int k=i+1; k < appCount; k++) {
                ModelComponent other = appComponents[k];
                if (! current.getPackGlobalName().equals(other.getPackGlobalName())) {
                    current.addDenier(other);
                    other.addDenier(current);
                }
            }
        }
    }

    @Override
    public List<ComponentTree> getComponents() {
        List<ComponentTree> trees = new ArrayList<>();
        for(ModelPack pack : allPacks.values()) {
            ComponentTree tree = pack.getTree();
            tree.updateDependencies(this);
            trees.add(tree);
        }
        return trees;
    }


    @Override
    public void changeComponentState(String id, boolean selected) {
        // Ids that are not in componentMap are ignored without any notification.
        ModelComponent component = componentMap.get(id);
        if (component != null) {
            LOGGER.debug(component.getId());

            // Only third-party components are recorded as modified, so cancelSelection reverts
            // only those.
            if (component instanceof ModelThirdPartyComponent) {
                modifiedComponents.add(component);
            }
            component.select(selected);
            /* Assign the CORRESPONDING PACK of the component logically to modifiedPacks*/
            ModelPack pack = component.getPack();
            if (pack instanceof ModelThirdPartyPack){ //IF IT IS A THIRD PARTY PACK
                modifiedPacks.add(pack);//ADD the Associated Pack to Modified Packs if is not

                if (selected){
                    String apiVersion = component.getApiVersion();

                    // An API is selected only when the component declares a non-empty API version
                    // and the ApiManager knows the matching API.
                    if (!apiVersion.isEmpty() && apiExists(component)){

                        selectApi(component);
                    }

                    pack.setSelected(true);//Add the Pack to the list of Selected Packs

                } else {//Unselect case
                    // The pack recomputes its selection from its own components. Only when none
                    // remain selected is it removed from the preferences; selecting a component
                    // never adds the pack to them.
                    pack.updateSelected(); //Remove the Pack if no other components of the Pack
                    if (!pack.isSelected()) { //Not selected : we can remove the pack from the preferences
                        preferences.updatePack(pack.getFullName(), false);
                    }

                    String apiVersion = component.getApiVersion();

                    if (!apiVersion.isEmpty() && apiExists(component)){

                        unselectApi(component);
                    }
                }
            }
            // Built after the selection change, so the flags reflect the new state. Dependency
            // status across all packs is then computed and both maps go to the observers.
            Map<String,Boolean> selectionStatusMap = getState(component);
            notify(selectionStatusMap,updateDependencyStatus(component));
        } // not found in model
    }

    //Update the dependency status of all the packs for the component
    private Map<String,  DependencyStatus> updateDependencyStatus(ModelComponent component) {
        // Every pack writes into one shared map, so a later pack writing the same key overwrites
        // an earlier pack's entry.
        Map<String,  DependencyStatus> status = new HashMap<>();
        for(ModelPack pack : allPacks.values()) {
            pack.updateDependencyStatus(component,status);
        }
        return status;
    }

    /*Select of UnSelect a component */
    public void changeComponentState(ModelComponent component, boolean selected) {
        // Delegates by id, so a component that is not registered in componentMap is ignored.
        changeComponentState(component.getId(), selected);
    }
    /*Commit all the already made selection (mean that longer possible to restore the previous selection)*/
    @Override
    public void commitSelection() {
        // Only the component list is cleared. modifiedPacks stays until resetModificationList.
        modifiedComponents.clear();
    }

    /*Cancel all the selection list done*/
    @Override
    public void cancelSelection() {
        // Works on a copy because changeComponentState adds to modifiedComponents while the loop
        // runs.
        List<ModelComponent> modifiedComponentsLatch = new ArrayList<>(this.modifiedComponents);
        Set<ModelPack> packsToUpdate = new HashSet<>();

        for(ModelComponent component : modifiedComponentsLatch) {
            boolean wasSelected = component.isSelected();
            // Each component is flipped to the opposite of its current state, through the full
            // path with APIs, preferences and notifications.
            changeComponentState(component,!wasSelected);
            // we potentially modify the list of component we iterate over
            if (wasSelected) {
                // The packs of components that have just been unselected recompute their selection
                // after the loop.
                packsToUpdate.add(component.getPack());
            }
        }

        // second loop to avoid concurrent modification
        for (ModelPack pack : packsToUpdate) {
            pack.updateSelected();
        }

        modifiedComponents.clear();

        // An accepted migration is undone. Otherwise the system is asked to delete the IOC backup
        // that startMigration requested.
        if(migrationAccepted) {
            //we must revert all migration done
            revertMigration();
            migrationAccepted = false;
        } else {
            MxSystem.getMxSystem().firePropertyChange("EventMxSystemDeleteIocBackupFile", null, null);
        }
    }

    /*Get the dependencyTree of the component corresponding to the id*/
    @Override
    public ComponentDependencyTree getDependencyTree(String id,boolean withSolutions) {
        // Returns null when the id is unknown, because instanceof fails on null.
        ComponentDependencyTree tree = null;
        ModelComponent component = componentMap.get(id);
        if (component instanceof ModelComponent){
            String conditionId = component.getCondition();
            // An empty condition id still yields a tree. A condition id the pack cannot resolve is
            // logged and kept as a raw id in the tree.
            if (conditionId.isEmpty()){
                tree = new ComponentDependencyTree(component,conditionId);
            } else { //either identifier is unknown or is pack depends
                EvaluatedCondition condition = component.getPack().getCondition(conditionId);
                if(condition!=null){
                    tree = new ComponentDependencyTree(component, condition);
                }else{
                    LOGGER.warn("Condition not found in pack "+component.getPackFullName()+": " +conditionId);
                    tree = new ComponentDependencyTree(component, conditionId);
                }
            }
        } else {
            LOGGER.warn("ID not found in model: "+id);
        }

        return(tree);
    }

    @Override
    public void downloadPack(String packFullName) {
        // Only packs that are already known can be downloaded. Each call starts its own thread at
        // once.
        if (allPacks.containsKey(packFullName)) {
            List<String> listOfPack = new ArrayList<>();
            listOfPack.add(packFullName);

            // The callback passed to the thread tells every observer that the model was updated.
            DownloadThirdPartyThread dwlThread = new DownloadThirdPartyThread(listOfPack,engine,new Runnable(){
                @Override
                public void run() {
                    for (Observer obs : observerList) {
                        obs.modelUpdated();
                    }
                }
            });

            dwlThreadList.add(dwlThread);
            dwlThread.start();
        } else {
            LOGGER.warn("Cannot download unknown pack: "+packFullName);
        }
    }

    @Override
    public void updatePackPreference(String packFullName, boolean inPreferences) {
        // The choice is saved in the preferences and mirrored on the model pack before the
        // observers are refreshed.
        if (allPacks.containsKey(packFullName)) {
            preferences.updatePack(packFullName, inPreferences);
            allPacks.get(packFullName).setInPreferences(inPreferences);
            refresh(ModelRefreshType.UPDATE);
        }
    }

    @Override
    public void disablePackVersion(String packVersion) {

        // Acts only on a selected pack. Components are unselected directly through select(false)
        // rather than changeComponentState, so no API unselect, preference update or observer
        // notification happens here.
        if (allPacks.containsKey(packVersion)) {
            ModelPack pack = allPacks.get(packVersion);
            if (pack.isSelected()) {
                pack.setSelected(false);
                modifiedPacks.add(pack);
                for (ModelComponent component:pack.getSelectedComponents()) {
                    LOGGER.debug("disable "+ component.getId());
                    component.select(false);
                    modifiedComponents.add(component);
                }
            }
        }
    }
    
    @Override
    public List<String> startMigration(String originPackFullName, String targetPackFullName) {

        // Returns the error messages found; an empty list means no error was reported.
        boolean result = false;
        List<String> errorList = new ArrayList<>();

        try{
            //we first send an event to save the ioc file in case of a problem
            //we must avoid to create several backup files if the previous was not taken into account
            //if already ongoing, we don't create another backup file
            if(!Migration.ongoing()) {
                MxSystem.getMxSystem().firePropertyChange("EventMxSystemCreateIocBackupFile", null, null);
            }

            ModelPack originPack = allPacks.get(originPackFullName);
            // A null origin also fails this check, so an unknown origin name ends in
            // MigrationNotPossible.
            if(!(originPack instanceof  ModelThirdPartyPack))
                throw new Migration.MigrationNotPossible("Source pack of migration not found: "+originPackFullName);

            // The migration is created and this model is set as its result listener before start,
            // so that the ipAdded and ipRemoved callbacks reach this model.
            Migration.create(originPack,targetPackFullName);
            Migration.setResultListener(this);

            // retrieve associated pack
            ModelPack targetPack = allPacks.get(targetPackFullName);
            if(targetPack instanceof ModelThirdPartyPack) {
                
                ModelThirdPartyPack tpPack = (ModelThirdPartyPack) targetPack;
                // Reset so that the verdict from an earlier migration cannot carry over into this
                // one.
                migrationAccepted = false;
                boolean majorVersionChange = false ;
                if(originPack instanceof ModelThirdPartyPack) {
                    //the compatibility file is used only if the major version is incremented
                    majorVersionChange = targetPack.getPackVersionDescriptor().major > originPack.getPackVersionDescriptor().major;
                }

                if (majorVersionChange && tpPack.hasCompatibilityFile()) {
                    result = Migration.start(tpPack.getCompatibilityFile());
                } else {
                    result = Migration.start();
                }
                if (!result) {
                    // On failure, the migration status messages are appended to the returned list.
                    errorList.addAll(Migration.getStatus());
                }
            }
        } catch (Migration.MigrationNotPossible | Migration.NoMigrationOngoing e) {
            errorList.add(e.getMessage());
        }
        return errorList;
    }


    @Override
    public void ipAddedByMigration(String name, ThirdPartySw ip){
        // An IP added by migration gets its pack's components selected from the IP's parameters.
        selectPackComponents(name, ip);
    }

    @Override
    public void ipRemovedByMigration(String name, ThirdPartySw ip) {
        // The name of the removed IP is used as the pack id to disable.
        disablePackVersion(name);
    }

    @Override
    public void userVerdict(boolean accepted) {
        // Stored for cancelSelection, which reverts the migration only when it was accepted.
        this.migrationAccepted = accepted;
    }


    @Override
    public void setMigrationInfo( Map<String, List<MigrationVersion>> info) {
        // Replaces all stored info. Each third-party pack receives the list for its full name, or
        // null when info has no entry for it.
        migrationInfo.clear();
        migrationInfo.putAll(info);
        for(Map.Entry<String, ModelPack> entry : allPacks.entrySet()) {
            ModelPack pack = entry.getValue();
            if(pack instanceof ModelThirdPartyPack)
                ((ModelThirdPartyPack)pack).setMigrationList(info.get(entry.getKey()));
        }
    }

    @Override
    public void updateMigrationInfo( List<String> packs){
        // packs holds instance names. For each pack whose instance name is listed, the MCU IP of
        // that name is used when it is a ThirdPartySw.
        Map<String,List<MigrationVersion>> packsMigrations = new HashMap<>();
        // selected packs
        for(ModelPack pack : allPacks.values()) {
            String packInstanceName = pack.getInstanceName();

            if(packs.contains(packInstanceName)) {
                IP ip = mcu.getIP(packInstanceName);

                if(ip instanceof  ThirdPartySw) {
                    ThirdPartySw sw = (ThirdPartySw) ip;
                    String packName = sw.getName();
                    // Migration.build runs first and isMigrable then decides the result. Only
                    // migrable packs get an entry, but the IP's migrable flag is updated in every
                    // case.
                    if(Migration.build(packName, this) && Migration.isMigrable(packName))
                        packsMigrations.put(packName, Migration.getMigrableVersion(packName));
                    sw.setIsMigrable(Migration.isMigrable(packName));
                }
            }
        }

        // Replaces the whole map, so packs outside the given list lose their migration lists.
        setMigrationInfo(packsMigrations);
    }

    @Override
    public List<MigrationVersion> getNextPackVersions(ModelThirdPartyPack originPack) {

        // Candidates are verified third-party packs with the same vendor and name and a strictly
        // higher version. Each version string is handled once. For example, with origin 1.2.0 and
        // packs 1.3.0, 1.3.0 and 1.1.0, the result holds one entry for 1.3.0.
        List<MigrationVersion> versions = new ArrayList<>();

        // to solve the case where 2 packs have the  same version...
        Set<String> processedVersion = new HashSet<>();
        String vendor = originPack.getVendor();
        String name = originPack.getName();
        VersionDescriptor originPackVersion = originPack.getPackVersionDescriptor();

        for(ModelPack targetPack : getAllPacks()) {
            if (targetPack.isVerified() && targetPack instanceof ModelThirdPartyPack) {

                if(targetPack.getVendor().contentEquals(vendor)
                        && targetPack.getName().contentEquals(name))  {

                    String targetPackVersion = targetPack.getVersion();
                    if(!processedVersion.contains(targetPackVersion)){
                        if(originPackVersion.isLowerThan(targetPack.getPackVersionDescriptor()) ) {

                            versions.add(new MigrationVersion((ModelThirdPartyPack) targetPack,originPackVersion));
                        }
                        // Versions are recorded even when they are not higher, so any later pack
                        // with the same version string is skipped as well.
                        processedVersion.add(targetPackVersion);
                    }
                }
            }
        }
        return versions;
    }

    @Override
    public boolean apiExists(ModelComponent component) {
        // An API is identified by the triple of PDSC class, group and API version.
        return apiManager.apiExists(component.getPdscClass(), component.getGroup(), component.getApiVersion());
    }
    
    @Override
    public boolean apiExists(ModelComponent component, String contextShortName) {
        // The context name is ignored; the result is the same as the one-argument form.
        return apiExists(component);
    }
    
    @Override
    public void selectApi(ModelComponent component) {
        // The component's pack full name is passed as the owner of the selection.
        apiManager.selectApi(component.getPackFullName(), component.getPdscClass(), component.getGroup(), component.getApiVersion());
    }

    @Override
    public void selectApi(ModelComponent component, String contextShortName) {
      apiManager.selectApi(component.getPackFullName(), component.getPdscClass(), component.getGroup(), component.getApiVersion(),contextShortName);
    }

    @Override
    public void unselectApi(ModelComponent component) {
        apiManager.unselectApi(component.getPackFullName(), component.getPdscClass(), component.getGroup(), component.getApiVersion());
    }


    /**
     * Walks every third-party IP of the MCU. For IPs marked TO_BE_ADDED, the pack is disabled and
     * the IP removed. For IPs marked TO_BE_REMOVED, the components are selected again from the
     * IP's parameters. The state of every IP is then reset to NONE.
     */
    private void revertMigration() {

        List<String> ips = mcu.getAllThirdPartyIp();
        for (String ipName:ips) {
            ThirdPartySw sw = (ThirdPartySw) mcu.getIP(ipName);
            Middleware.MigrationState state = sw.getMigrationState();

            if (state == Middleware.MigrationState.TO_BE_ADDED) {
                disablePackVersion(ipName);
                mcu.removeThirdParty(ipName);
            } else if (state == Middleware.MigrationState.TO_BE_REMOVED) {
                selectPackComponents(ipName, sw);
            }

            //reset the migration states
            sw.setMigrationState(Middleware.MigrationState.NONE);
        }
    }

    /* Select the components of the pack from the parameters of the IP */
    private ModelPack  selectPackComponents(String packName, ThirdPartySw sw){
        ModelPack pack = null;
        try {

            pack = getPack(packName);
            // The pack must be third-party and share the IP's context short name.
            if(pack instanceof ModelThirdPartyPack && pack.getContextShortName().contentEquals(sw.getContextShortName())) {
                modifiedPacks.add(pack);
                ModelComponent component = null;

                // The pack is marked selected even when the IP has no reference parameters.
                pack.setSelected(true);
                List<RefParameter> listOfRefParam = sw.getAllRefParameters();
                if (listOfRefParam != null && !listOfRefParam.isEmpty()) {
                    List<ModelComponent> componentList = new ArrayList<>(listOfRefParam.size());
                    for (RefParameter refParam : listOfRefParam) {
                        component = null;
                        String paramName = refParam.getName();

                        //deactivate condition
                        if (paramName.contains("CONDITION"))
                            continue;

                        // Parameters without a value are skipped.
                        String value = sw.getParameterValue(paramName, null);
                        if(value==null)
                            continue;

                        // "true" selects the component named by the parameter. The three disable
                        // spellings select nothing. Any other value looks up a component by the
                        // parameter name together with that value.
                        switch (value) {
                        case "true":
                            component = pack.getComponent(paramName);
                            break;
                        case "false":
                        case "disable":
                        case "DISABLE":
                            component = null;
                            break;
                        default:
                            component = pack.getComponent(paramName, value);
                            break;
                        }
                        // Duplicate components are dropped so that each one is selected once.
                        if (component != null && !componentList.contains(component))
                            componentList.add(component);
                    }

                    // Goes through selectCmp, so the components are marked modified and selected
                    // without any observer being notified.
                    selectCmp(componentList);
                }

            } else {

                // A pack from another context is logged and the method returns null. A pack that
                // exists but is not third-party is reported under the "not found" message.
                if (pack != null && !pack.getContextShortName().contentEquals(sw.getContextShortName()))
                {
                    LOGGER.error("Thirdparty pack not in same context : "+sw.getInstanceName());
                    pack=null;
                }
                else {
                    LOGGER.error("Thirdparty pack not found: "+packName);
                }
            }
        } catch (Exception e) {
            // Any exception is logged, with its stack trace at debug level. The method then
            // returns whatever pack it had found before the failure.
            LOGGER.error(e.getMessage());
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            LOGGER.debug(writer);
        }
        return pack;
    }

    private void notify(Map<String, Boolean> selectionStatusMap, Map<String, DependencyStatus> dependencyStatusMap) {
        for (Observer observer : observerList) {
            observer.statusChanged(selectionStatusMap, dependencyStatusMap);
        }
    }

    /**
     * A pack with the same full name replaces the earlier one in allPacks. Its leaves go into
     * componentMap and its applications are collected. Its preference flag is read from the stored
     * preferences, any stored migration list is applied, and its APIs are registered under its
     * full name.
     */
    protected void registerPack(ModelPack pack) {
        String packFullName = pack.getFullName();
        allPacks.put(packFullName, pack);

        Map<String, ModelComponent> packLeaves = pack.getLeaves();
        componentMap.putAll(packLeaves);
        loadPackApplications(packLeaves);

        pack.setInPreferences(preferences.hasPack(pack.getFullName()));

        if(pack instanceof ModelThirdPartyPack) {
            if(this.migrationInfo.containsKey(packFullName))
                ((ModelThirdPartyPack)pack).setMigrationList(this.migrationInfo.get(packFullName));
        }

        registerApis(pack);
    }



    protected void checkIfVerified(ModelPack pack) {
        // Verification is done against the MCU of this model, which can be null.
        pack.checkIfVerified(mcu);
    }

    private void loadPackApplications(Map<String, ModelComponent> packLeaves) {
        for (ModelComponent component : packLeaves.values()) {
            // A component counts as an application according to its bundle, PDSC class and group,
            // as judged by ThirdPartySw.
            if (ThirdPartySw.isAnApplicationComponent(component.getBundle(), component.getPdscClass(), component.getGroup())) {
                applications.add(component);
            }
        }
    }

    /**
     * A driver descriptor gives one driver pack. An integrated descriptor gives one pack per
     * matching middleware IP when an MCU is present, which may be none, and one pack with no IP
     * otherwise. Any other descriptor is cast to XmlThirdPartyPack. Only driver and integrated
     * packs are added to integratedPacks for dispose.
     */
    private List<ModelPack> createPack(XmlPack pack) {
        List<ModelPack> createdPacks = new ArrayList<>();
        LOGGER.debug("Create model packs for "+pack.getFullName());
        if (pack instanceof XmlDriverPack) {
            ModelDriverPack modelPack = new ModelDriverPack((XmlDriverPack) pack, this);
            integratedPacks.add(modelPack);
            createdPacks.add(modelPack);
        } else if (pack instanceof XmlIntegratedPack ) {
            XmlIntegratedPack intPack = (XmlIntegratedPack) pack;
            if(mcu!=null) {
                for (Middleware ip : getMatchingIps(intPack)) {
                    ModelIntegratedPack modelPack = new ModelIntegratedPack(intPack, this, ip);
                    integratedPacks.add(modelPack);
                    createdPacks.add(modelPack);
                }
            } else {
                ModelIntegratedPack modelPack = new ModelIntegratedPack(intPack, this);
                integratedPacks.add(modelPack);
                createdPacks.add(modelPack);
            }
        } else {
            createdPacks.add(new ModelThirdPartyPack((XmlThirdPartyPack)pack, this));
        }
        return createdPacks;
    }


    /**
     * Returns the middleware IPs of this model's MCU that the integrated pack says it matches.
     */
    protected List<Middleware> getMatchingIps(XmlIntegratedPack intPack) {
        return intPack.getMatchingIps(mcu);
    }

  	private void registerApis(ModelPack pack) {
        // Each API is registered under the pack's full name, which removeApis uses again to
        // unregister it.
        for (Api api : pack.getApis()) {
            apiManager.registerApi(api, pack.getFullName());
        }
	}
  	
	private void removeApis(ModelPack pack) {
        for (Api api : pack.getApis()) {
            apiManager.removeApi(api, pack.getFullName());
        }
	}

    @Override
	public Map<String,List<ApiManager.ApiElement>> getAllApis(){
		// Delegates to the ApiManager, and the result is not filtered to this model's packs.
		return apiManager.getKnownApis();
    }


    @Override
    public void updateRequiredPacks(Collection<RequiredPack> requiredPacks) {
        // Each required pack updates its own match status against every model pack.
        Collection<ModelPack> modelPacks = allPacks.values();

        for (RequiredPack requiredPack : requiredPacks) {
            requiredPack.updateMatchStatus(modelPacks);
        }
    }

    @Override
    public Map<String, Set<String>> getSelectedComponentsByPack() {

        // Keys are instance names, so two selected packs with the same instance name leave only
        // the later one in the map. Integrated packs are absent because getSelectedPacks leaves
        // them out.
        Map<String, Set<String>> map = new HashMap<>();

        for(ModelPack selectedPack : getSelectedPacks()){
            List<ModelComponent> selectedComponents = selectedPack.getSelectedComponents();
            Set<String> selectedComponentIds = new HashSet<>(selectedComponents.size());

            for(ModelComponent component : selectedComponents) {
                selectedComponentIds.add(component.getId());
            }
            map.put(selectedPack.getInstanceName(), selectedComponentIds);
        }

        return map;
    }

    @Override
    public Map<Context, ThirdPartyModel> getModelsByContext() {
        // Returns the live map, which holds only this model under its construction context unless
        // a caller adds more.
        return this.modelsByContext;
    }
}
