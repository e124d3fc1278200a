/*
 * Base model of a third-party software pack built from its XmlPack node. The constructor turns
 * each XML component into a ModelComponent through the subclass factory createComponent. It
 * registers each one by a unique non-empty id, adds it to the lazily built ComponentTree and the
 * top-level list, then has the condition solver match the tree's leaves among themselves. Later
 * calls rely on that state: buildExternalMatchings links the leaves with other packs' components,
 * checkIfVerified evaluates conditions against a device, and updateDependencyStatus maps changed
 * conditions to component ids.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class defining a third-party software pack
 *
 */
public abstract class ModelPack
{

    private static final Logger LOGGER = LogManager.getLogger(ModelPack.class);
    /**
     * Built on the first getTree call; addComponent triggers that call during construction.
     */
    protected ComponentTree tree;
    protected final ThirdPartyModel model;
    /**
     * Created once from the XML node by getSolver, then reused for every condition query.
     */
    protected ConditionSolverInterface solver;
    protected boolean selected = false;
    protected final String id;
    protected final String repository;
    /**
     * Top-level components in XML order; componentById holds the same objects keyed by id, which
     * is how duplicates are rejected.
     */
    protected final List<ModelComponent> components = new ArrayList<>(0);
    protected final Map<String, ModelComponent> componentById = new HashMap<>();
    /**
     * Number of components found verified by the last checkIfVerified; each call resets it to
     * zero.
     */
    protected int visibleComponentCount = 0;
    protected String contextShortName = "";
    
    /**
     * Starts as the pack's full name and becomes id plus "_" plus the short name after
     * setContextShortName.
     */
    protected String instanceName;
    private XmlPack xmlNode;
    private List<String> supportedCores = new ArrayList<>();
    /**
     * Filled from the tree's leaves, keyed by id, only when getTree first creates the tree.
     */
    private final Map<String, ModelComponent> leaves = new HashMap<>();
    /**
     * Stays true until checkIfVerified decides otherwise.
     */
    private boolean verified = true;

    /**
     * The order matters: buildInternalMatchings must run last, because the solver matches only the
     * leaves already present in the tree.
     */
    protected ModelPack(XmlPack pack, ThirdPartyModel model){
    	this.xmlNode = pack;
    	this.model = model;
    	// The id and the instance name both start as the XML full name; the id never changes
    	// afterwards.
    	this.instanceName = this.id = pack.getFullName();
    	repository = model.getPackRepository(this.id);
    	for(XmlComponent component : xmlNode.getAllComponents()){
    		addComponent(component);
    	}
    	buildInternalMatchings();
    }

    public abstract PackStatus getPackStatus();
    public abstract boolean isIntegrated();
    public abstract boolean isDownloaded();
    public abstract void setDownloaded(PackStatus newStatus);
    public abstract boolean hasErrors();
    public abstract boolean hasLabel();
    public abstract String getLabelVersion();
    
	public String getName(){
		return xmlNode.getName();
	}

	public String getVendor(){
		return xmlNode.getVendor();
	}

	public String getVersion(){
		return xmlNode.getVersion();
	}

	public VersionDescriptor getPackVersionDescriptor(){
		return xmlNode.getVersionDescriptor();
	}

	public String getGlobalName(){
		return xmlNode.getGlobalName();
	}
	
	public String getFullName(){
		return xmlNode.getFullName();
	}
	
	public String getInstanceName(){
		return instanceName;
	}

	public String getId() {
		return id;
	}

	public String getRepository() {
		return repository;
	}

	public String getDescription(){
		return xmlNode.getDescription();
	}
	
	public String getPackDescription(){
		return xmlNode.getPackDescription();
	}

	public String getLicense(){
		return xmlNode.getLicense();
	}
	
	public List<String> getSupportedCores() {
		return supportedCores;
	}

	public void setSupportedCores(List<String> supportedCores) {
		this.supportedCores = supportedCores;
	}
	
	public List<String> getKeywords() {
		return xmlNode.getKeyWords();
	}

	public List<Api> getApis() {
		return xmlNode.getApis();
	}
	
	public void setContextShortName(String shortName){
		// A null short name is ignored. With id "P" and short name "m4", instanceName becomes
		// "P_m4"; each call rebuilds from id, so suffixes do not pile up.
		if(shortName!=null){
			this.contextShortName = shortName;
			instanceName = id+"_"+shortName;
		}
	}

	public String getContextShortName(){
		return contextShortName;
	}
	public abstract boolean isCompatible();
	public abstract String getCompatibilityHtmlDescription();
	public abstract boolean isInPreferences();
	public abstract void setInPreferences(boolean newStatus);
	public abstract List<MigrationVersion> getMigrationList();
	public abstract boolean canBeMigrated();

	public boolean isDeprecated()
	{
		return xmlNode.isDeprecated();
	}

	public String getDeprecationDate()
	{
		return xmlNode.getDeprecationDate();
	}

	public boolean hasReplacement(){
		return xmlNode.hasReplacement();
	}
	
	public String getReplacement()
	{
		return xmlNode.getReplacement();
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean hasSelectedComponents() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void updateSelected() {
		// Only clears the flag; it never sets it when selected leaves exist.
		if(getSelectedComponents().isEmpty()){
			setSelected(false);
		}
	}
	
	 public ComponentTree getTree() {
	        if(tree==null){
	            tree = new ComponentTree(this);
	            for(ModelComponent leaf:tree.getLeaves()){
	                leaves.put(leaf.getId(), leaf);
	            }
	        }
	        return tree;
	    }
	
	public boolean isVerified() {
		return verified;
	}
	
	public List<RequiredPack> getRequiredPacks() {
		return xmlNode.getRequiredPacks();
	}

	public List<RequiredCompiler> getRequiredCompilers() {
		return xmlNode.getRequiredCompilers();
	}

	public List<RequiredLanguage> getRequiredLanguages() {
		return xmlNode.getRequiredLanguages();
	}

	/**
	 * Builds a key for each leaf from its bundle, class, group and subgroup, joined with "Cc" and
	 * "Jj" and leaving out an empty bundle or subgroup. For example, class "Device" and group
	 * "Startup" with no bundle or subgroup give "DeviceJjStartup". The key is compared with the
	 * unnormalized id; the first match wins, and null means no match.
	 */
	public ModelComponent getComponent(String id) {
        ModelComponent component = null;
        String unnormalizedId = ThirdPartySw.unnormalizePdscString(id);
        for(ModelComponent cmp : getLeafComponents()){
                String bundle = cmp.getBundle();
                String cClass = cmp.getPdscClass();
                String group = cmp.getGroup();
                String sub = cmp.getSubGroup();
                StringBuilder toFound = new StringBuilder();
                if(!bundle.isEmpty()){
                    toFound.append(bundle + "Cc");
                }
                toFound.append(cClass + "Jj" + group);
                if(!sub.isEmpty()){
                    toFound.append("Jj"+ sub);                   
                }
                if(unnormalizedId.contentEquals(toFound.toString())){
                    component = cmp;
                    break;
                }
        }
        return component;
    }
	
	/**
	 * Same matching as getComponent(String), but the target is id, "Jj" and value joined and then
	 * unnormalized, and each leaf key also gets "Jj" plus its variant when the variant is
	 * non-empty.
	 */
	public ModelComponent getComponent(String id, String value) {
            ModelComponent component = null;
            String paramName = id+"Jj"+value;
            paramName = ThirdPartySw.unnormalizePdscString(paramName);
            for(ModelComponent cmp : getLeafComponents()){
                    String bundle = cmp.getBundle();
                    String cClass = cmp.getPdscClass();
                    String group = cmp.getGroup();
                    String sub = cmp.getSubGroup();
                    String variant = cmp.getVariant();
                    StringBuilder toFound = new StringBuilder();
                    if(!bundle.isEmpty()){
                        toFound.append(bundle + "Cc");
                    }
                    toFound.append(cClass + "Jj" + group);
                    if(!sub.isEmpty()){
                        toFound.append("Jj"+ sub);                   
                    }
                    if(!variant.isEmpty()){
                        toFound.append("Jj"+ variant);
                    }
                    if(paramName.contentEquals(toFound.toString())){
                        component = cmp;
                        break;
                    }
            }  
            return component;
    }
	
	/**
	 * Get List of Selected components given an aggregator 
	 * @param component aggregator component
	 */
	 public List<ModelComponent> getSelectedComponents(ModelComponent component) {
		 return getTree().getSelectedLeaves(component);
	    }
	 
	 
	 /**
	  * Get List of Selected top level components 
	  */
	 public List<ModelComponent> getSelectedTopComponents() {
		 // Looks only at top-level components, unlike getSelectedComponents(), which walks the
		 // tree leaves.
		 List<ModelComponent> selectedComps = new ArrayList<>();
		 for(ModelComponent cmp: components){
			 if(cmp.isSelected())
				 selectedComps.add(cmp);
		 }
		 return selectedComps;
	 }
	 

	 /**
	  * 
	  * @return List of top level components Model
	  */
	 public List<ModelComponent> getComponents() {
		 // Returns the live list, not a copy.
		 return components;
	 }
	 

	/**
	 * 
	 * @return List of all selected components
	 */
	public List<ModelComponent> getSelectedComponents(){
        List<ModelComponent> selectedComponents = new ArrayList<>();
        for (ModelComponent cmp:getTree().getLeaves()) {
        	if(cmp.isSelected())
        		selectedComponents.add(cmp);
		}
        return selectedComponents;
    }
	public Map<String, ModelComponent> getLeaves(){
	        // A new map keyed by leaf id; when two leaves share an id, the first one in tree order
	        // is kept.
	        Map<String,ModelComponent> currentLeaves = new HashMap<>();
	        for (ModelComponent cmp:getTree().getLeaves()) {
	                if(!currentLeaves.containsKey(cmp.getId())){
	                    currentLeaves.put(cmp.getId(), cmp);
	            }
	        }
	        return currentLeaves;
	}

	/**
	 * Writes one block per selected leaf: class and group always, and subgroup, variant and
	 * version only when non-empty. The result is an empty string when nothing is selected.
	 */
	public String getReport() {
        StringBuilder report = new StringBuilder();
        List<ModelComponent> cmps = getSelectedComponents();
        for(ModelComponent cmp : cmps){
            report.append("Class : "+ cmp.getPdscClass()+"\nGroup : "+cmp.getGroup()+"\n");
            if(!cmp.getSubGroup().isEmpty())
                    report.append("SubGroup : "+cmp.getSubGroup()+"\n");
            if(!cmp.getVariant().isEmpty())
                    report.append("Variant : "+cmp.getVariant()+"\n");
            if(!cmp.getVersion().isEmpty())
                    report.append("Version : "+cmp.getVersion()+"\n");
        }
        return report.toString();
    }


	@Override
	public String toString() {
		return getFullName();
	}

	public void buildExternalMatchings(Collection<ModelComponent> allComponents)
	{
		// Works on a copy, so the caller's collection is left untouched while forbidden components
		// are removed.
		List<ModelComponent> externalComponents = new ArrayList<ModelComponent>(allComponents);
		removeForbiddenComponents(externalComponents);
		getSolver().buildExternalMatchings(externalComponents);
	}

	public ConditionSolverInterface getSolver()
	{
		if(solver == null){
			solver = xmlNode.getNewSolverInstance();
		}
		return solver;
	}

	public List<ModelComponent> getLeafComponents() {
		return new ArrayList<ModelComponent>(getTree().getLeaves());
	}

	protected void addComponent(XmlComponent component){
		// A null from createComponent is skipped silently. An empty or already used id is logged
		// and dropped, so such a component never reaches the tree or the list.
		ModelComponent modelComponent = createComponent(component);
		if(modelComponent!=null){
			if(registerComponent(modelComponent)){
				getTree().add(modelComponent);
				components.add(modelComponent);
			}else{
				LOGGER.warn("Component already loaded: "+modelComponent.getId());
			}
		}
	}
	
	private boolean registerComponent(ModelComponent component){
		String compId = component.getId();
		// An empty id is refused in the same way as a duplicate.
		if(!compId.isEmpty()){
			if(!componentById.containsKey(compId)){
				componentById.put(compId, component);
				return true;
			}
		}
		return false;
	}

	private void buildInternalMatchings()
	{
		getSolver().buildInternalMatchings(getLeafComponents());
	}

	protected abstract ModelComponent createComponent(XmlComponent component);

	private void removeForbiddenComponents(List<ModelComponent> components)
	{
		//Remove own components
		components.removeAll(getLeafComponents());
		
		//Remove components from a different version of 'this' pack
		List<ModelComponent> componentsOfOtherVersionOfTheSamePack = new ArrayList<ModelComponent>();
		// Compares global names, so it removes components of any pack that shares this pack's
		// global name, such as another version of it.
		String packGlobalName = getGlobalName();
		for(ModelComponent component:components){
			if(packGlobalName.equals(component.getPackGlobalName())){
				componentsOfOtherVersionOfTheSamePack.add(component);
			}
		}
		components.removeAll(componentsOfOtherVersionOfTheSamePack);

	}

	public EvaluatedCondition getCondition(String componentCondition) {
		return getSolver().getCondition(componentCondition);
	}

	public DependencyStatus getDependencyStatus(String condition) {
		return getSolver().getDependencyStatus(condition);
	}
	
	public void updateDependencyStatus(ModelComponent modifiedComponent,  Map<String, DependencyStatus> status)
	{
		// The solver fills this map with conditions whose status changed after modifiedComponent
		// changed. Each top-level component using one of them gets its new status in status under
		// its id; other entries already in status are left as they are.
		Map<String, DependencyStatus> changedConditions = new HashMap<String, DependencyStatus>();
		getSolver().updateDependencyStatus(modifiedComponent, changedConditions);
		if(!changedConditions.isEmpty()){
			for(ModelComponent component : components){
				String condition = component.getCondition();
				if(changedConditions.containsKey(condition)){
					DependencyStatus newStatus = changedConditions.get(condition);
					status.put(component.getId(), newStatus);
				}
			}
		}
	}

	private void loadVerifiedComponents(DeviceEvaluator device)
	{
		// Caches the result of each condition for this call, so components that share a condition
		// are evaluated only once.
		Map<String, Boolean> evaluatedConditions = new HashMap<String, Boolean>();
		ConditionSolverInterface solver = getSolver();
		for(ModelComponent component : components){
			if(verifyComponent(solver, evaluatedConditions, component, device)){
				visibleComponentCount++;
			}
		}
	}

	private static boolean verifyComponent(ConditionSolverInterface solver,
			Map<String, Boolean> evaluatedConditions,
			ModelComponent component,
			DeviceEvaluator device)
	{
		String conditionName = component.getCondition();
		boolean componentIsVerified = true;
		// An empty condition name, or one the solver does not know, leaves the component verified.
		if(!conditionName.isEmpty()){
			EvaluatedCondition condition = solver.getCondition(conditionName);
			if(condition!=null){
				if(!evaluatedConditions.containsKey(conditionName)){
					boolean verified = solver.isVerified(conditionName, device);
					evaluatedConditions.put(conditionName,verified);
				}
				// Boolean.FALSE.equals reads the cached value without unboxing it.
				if(Boolean.FALSE.equals(evaluatedConditions.get(conditionName))){
					componentIsVerified = false;
				}
			}
		}
		component.setVerified(componentIsVerified);
		return componentIsVerified;
	}

	public int checkIfVerified(Mcu mcu) {
		return checkIfVerified(DeviceEvaluator.create(mcu));
	}
	
	public int checkIfVerified(Mcu mcu, Context context){
		return checkIfVerified(DeviceEvaluator.create(mcu, context));
	}
	
	private int checkIfVerified(DeviceEvaluator device){
		// The pack check comes first. If the pack's own condition holds and the device allows it,
		// a dummy device marks the pack verified without checking components and returns 0.
		// Otherwise components are checked, and the pack is verified when it has no components or
		// at least one passes; three components with one passing return 1 and verified. A failed
		// pack marks every component unverified and returns 0.
		visibleComponentCount = 0;
		if(xmlNode.isVerified(device) && device.allowsPack(this)){
			if(device.isDummy()==true){
				verified=true;
			}else{
				loadVerifiedComponents(device);
				verified = components.isEmpty() || visibleComponentCount>0;
			}
		}else{
			for(ModelComponent component : components){
				component.setVerified(false);
			}
			verified = false;
		}
		return visibleComponentCount;
	}

	public boolean isVirtual() {
		return xmlNode.isVirtual();
	}

	public boolean componentHasSolution(XmlComponent component){
		EvaluatedCondition condition = getSolver().getCondition(component.getCondition());
		// A condition the solver does not know counts as solved, as in verifyComponent.
		return condition == null || condition.hasSolution();
	}
}
