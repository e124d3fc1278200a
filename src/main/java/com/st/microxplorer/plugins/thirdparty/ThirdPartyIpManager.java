/*
 * Keeps the MCU's third-party software IPs in line with the software-pack model. updatePacks and
 * updateModel both go through setIpMode. setIpMode finds or creates the ThirdPartySw on the Mcu,
 * reloads pack metadata, and turns each selected component into visible modes, parameter values
 * and per-mode component descriptions. It then records the instance in ipsInUse and in the
 * caller's added, modified or removed lists. The private getFiles walks the set modes of an IP and
 * refills the static thirdPartyComponentList map, which the public getFiles returns; it also
 * registers template files and generated defines. restore rebuilds IPs from saved copies, and
 * loadingProject makes setIpMode skip the clean step while a project loads.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefComponent;
import com.st.microxplorer.codegenerator.SubComponent;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefMode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDescription;
import com.st.microxplorer.mcu.SwPackModeDescription;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ThirdPartyIpManager implements ThirdPartyIpManagerInterface {
	
	/**
	 * Checked exception used only inside this class. setIpMode and updateModel throw it for a
	 * missing pack, a bad pack id, a missing IP or a missing mode; callers catch it, log it and go
	 * on.
	 */
	private class ThirdPartyIpManagerException extends Exception {

        public ThirdPartyIpManagerException(String message) {
            super(message);
        }
        
    }

	private final static Logger LOGGER = Logger.getLogger(ThirdPartyIpManager.class);
	/**
	 * Pack keyword whose presence makes setIpMode add the IP to, or remove it from, the legacy
	 * middleware manager.
	 */
	private static final String X_CUBE_AZURE_RTOS = "X_CUBE_AZURE_RTOS";

	private final Mcu mcu;
	private final AbstractThirdPartyUpdaterManager updater;
	private final ThirdPartyModelManager modelManager;

	/**
	 * IPs configured by setIpMode and read by both getFiles methods and setTemplateFiles.
	 * getIpInUse hands out this list itself, so callers see later changes.
	 */
	private final List<ThirdPartySw> ipsInUse = new ArrayList<>();
	
	/**
	 * True only while updateModelDuringProjectLoad runs; setIpMode reads it to skip ip.clean().
	 */
	private boolean loadingProject = false;
	/**
	 * Static, so all instances share it. Nesting is instance name, then component key, then
	 * category, then file key, then file names. addThirdPartyRefComponent fills it, and the
	 * private getFiles clears one IP's entry before refilling it.
	 */
	private static Map<String, Map<String, Map<String, Map<String, List<String>>>>> thirdPartyComponentList = new HashMap<>();

	public ThirdPartyIpManager(Mcu mcu, AbstractThirdPartyUpdaterManager updater, ThirdPartyModelManager modelManager) {
		this.mcu = mcu;
		this.updater = updater;
		this.modelManager = modelManager;
	}
	
	@Override
	public void updatePacks(final List<ModelPack> packList, List<String> addedPacks, List<String> modifiedPacks, List<String> removedPacks)  {
		LOGGER.debug("updateThirdPartyIp: "+ packList.size());
		// Cleared once before any pack is applied, so the RTE code input is rebuilt from this
		// update only.
		ThirdPartySw.clearRteCodeInput();
		for(ModelPack pack : packList) {
			try {
				String packInstanceName = pack.getInstanceName();
				// Packs the caller lists as removed are not applied; their IPs are dropped from
				// ipsInUse after the loop.
				if(!removedPacks.contains(packInstanceName)) {
					LOGGER.debug(packInstanceName);
					setIpMode(pack, addedPacks, modifiedPacks, removedPacks);
				} else {
					LOGGER.debug("Skip "+packInstanceName);
				}
			} catch (ThirdPartyIpManagerException e) {
				// One failing pack is only logged, so the remaining packs are still applied.
				LOGGER.error(e.getClass().getSimpleName() + ": " + e.getMessage());
			}
		}

		// Matches are gathered in a separate list because removing from ipsInUse inside its own
		// for-each would throw ConcurrentModificationException.
		List<ThirdPartySw> ipsToRemove = new ArrayList<>();
        // remove the Ips of the removed packs
        for(ThirdPartySw ip: ipsInUse) {
        	if (removedPacks.contains(ip.getInstanceName())) {
                ipsToRemove.add(ip);
            }
        	
        }
        ipsInUse.removeAll(ipsToRemove);
	}

	@Override
	public List<ThirdPartySw> getIpInUse() {
		return ipsInUse;
	}

	@Override
	public Map<String, Map<String, Map<String, Map<String, List<String>>>>> getFiles(Object paramTask) {
		Map<String, Map<String, Map<String, Map<String, List<String>>>>> listOfThirdPartyComponent = new HashMap<>();
		List<ThirdPartySw> listOfThirdPartySw = getIpInUse();
		ThirdPartySw.createComponentSemaphore();
		for (ThirdPartySw sw : listOfThirdPartySw) {
			if (!sw.getAllModesSet().isEmpty()) {
				if (getFiles(sw)) {
					String name = sw.getInstanceName();
					// The private getFiles returns true whenever modes are set, even if it added
					// no file, so an instance may have no entry at all.
					if (!thirdPartyComponentList.containsKey(name)) {
						continue;
					}
					if (!thirdPartyComponentList.get(name).isEmpty()) {
						listOfThirdPartyComponent.put(name, thirdPartyComponentList.get(name));
					} else {
						// An entry that was cleared and not refilled is dropped from the static
						// map, so it does not linger as an empty key.
						thirdPartyComponentList.remove(name);
					}
				}
			}
		}
		return listOfThirdPartyComponent;	
	}
	
	@Override
	public void setTemplateFiles(Object paramTask) {
		List<ThirdPartySw> listOfThirdPartySw = getIpInUse();
		ThirdPartySw.clearCodeTemplateList();
		for (ThirdPartySw sw : listOfThirdPartySw) {
			if (!sw.getAllModesSet().isEmpty()) {
				getFiles(sw);
			}
		}
	}


	@Override
	public List<ThirdPartySw> restore(List<ThirdPartySw> ips) {
		// Holds only the outcome of the latest parameter set, and is used just for the log line.
		boolean result = false;
		List<ThirdPartySw> newIps = new ArrayList<>();
		
		for(ThirdPartySw ip: ips) {			
			try {
				String userName = ip.getUserName();
				String instanceName = ip.getInstanceName();
				List<String> thirdPartyInfo = new ArrayList<>();
				thirdPartyInfo.add(instanceName);
				String contextShortName = ip.getContextShortName();
				
				// thirdPartyInfo is either [instanceName] or [instanceName, contextShortName], the
				// same shape setIpMode builds.
				if (!contextShortName.isEmpty()) {
					thirdPartyInfo.add(contextShortName);
				}
				
				ThirdPartySw newIp = (ThirdPartySw) mcu.addThirdParty(userName, thirdPartyInfo);						
				newIps.add(newIp);
				// Set db path
				newIp.setDbPath(ip.getDbPath());
				
				newIp.clean();
				
				// Set description
				newIp.setDescription(ip.getDescription());
				
				// Set license
				newIp.setLicense(ip.getLicense());

				// Set the software pack description
				newIp.setCmpDescription(ip.getSwPackDescription());
				
				// Set RTE components
				newIp.setRteComponents(userName, ip.getRteComponents(userName));
				
				// Set populated
				newIp.setPopulated(ip.isPopulated());
								
				// Set Diagnostic
				newIp.setDiagnostic(ip.getDiagnostic());
				
				// Set Peripherals
				newIp.setPeripherals(ip.getPeripherals());
				
				// Set Semaphores
				List<String> semaphores = ip.getSemaphores();
				for(String semaphore : semaphores) {
					newIp.setSemaphore(semaphore);
				}
				// Set Conditions
				List<String> conditions = ip.getConditions();
				for(String condition : conditions) {
					newIp.addConditions(condition);
				}
				
				SwPackDescription cmpDescription = ip.getSwPackDescription();
				// restore modes and parameters values
				for(SwPackModeDescription modeDescription : cmpDescription.getModeDescriptions()) {
					
					String modeName = modeDescription.getModeName();
					
					Mode mode = newIp.getMode(modeName);
					
					if (mode != null) {
						//mode settings
						if(mode.isFatherMode()) {
							//if father mode the submode also
							Mode subMode = mode.getSubMode(modeName);
							subMode.setModeVisible(true);
							mode.setModeVisible(true);
						} else {
							mode.setModeVisible(true);
						}
						
						for(SwPackComponentDescription component : modeDescription.getComponentDescriptions()) {
							
							//update the temp state in mode
							String refParamName = component.getRefParamName();
							
							// Components with no ref parameter name are skipped. An empty variant
							// restores a boolean "true", otherwise the variant itself is the
							// value; for example, variant "" gives "true" and variant "X" gives
							// "X".
							if (!refParamName.isEmpty()) {
								String variant = component.getVariant();
								String value = variant.isEmpty()?"true":variant;
								result = newIp.setParameterValueNoFire(refParamName, value);							
								if(!result) {
									LOGGER.error("invalid parameter name : "+refParamName);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage());				
			}
		}
		
		return newIps;
	}

	@Override
	public int updateModelDuringProjectLoad() {
        // For every third-party IP already on the Mcu, this resolves its repository folder, sets
        // the root and db paths and reapplies the pack. For example, "/packs/Foo" gives root
        // "/packs/Foo/" and db path "/packs/Foo/CubeMX/". The return value counts every IP
        // processed, including those marked incompatible.
        boolean result = true;
        int nbOfSwPack = 0;
        List<ThirdPartySw> ipList = mcu.getThirdParties();
    	ArrayList<String> newTrdPartyList = new ArrayList<>();
    	String ipDbPath = "";
    	
    	// Set for the whole loop so setIpMode does not clean IPs that are being loaded from the
    	// project.
    	loadingProject = true;
    	
        for(ThirdPartySw thirdPartyIp : ipList){
        	ipDbPath = updater.getPackRepositoryFolder(thirdPartyIp.getName());
			if(!ipDbPath.endsWith("/")) {
				ipDbPath = ipDbPath+"/";
			}
			thirdPartyIp.setDbPath(ipDbPath+"CubeMX/");
        	thirdPartyIp.setRootFolder(ipDbPath);
        	// Counted before updateModel runs, so failed IPs are counted too.
        	nbOfSwPack++;
            result = updateModel(thirdPartyIp);
        	
    		if (result) {
    		    newTrdPartyList.add(thirdPartyIp.getInstanceName());
        	} else {
				thirdPartyIp.setIncompatible();
			}
        }
        
        // A single event carries all successfully updated instance names, and it fires only if at
        // least one succeeded.
        if (!newTrdPartyList.isEmpty()) {
        	MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", newTrdPartyList);
        }
        
    	loadingProject = false;
    	return nbOfSwPack;
	}

	@Override
	public boolean updateModel(ThirdPartySw ip) {
		// Returns false when the model has no pack for the IP or when setIpMode throws
		// ThirdPartyIpManagerException. Other exceptions, such as the IllegalArgumentException for
		// a missing submode, propagate to the caller.
		boolean result = true;
		try {
			ModelPack pack = modelManager.loadSwPack(ip);
			if (pack == null) {
				throw new ThirdPartyIpManagerException("Software pack not found in the model : " + ip.getName());
			}
			// One list serves as the added, modified and removed list; setIpMode writes into it,
			// and the result is then discarded.
			List<String> unusedList = new ArrayList<>(1);
			setIpMode(pack, unusedList, unusedList, unusedList);
		} catch (ThirdPartyIpManagerException e) {
			LOGGER.error(e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Add a RefComponent to the list of third party components.
	 * @param name the instance name of third party
	 * @param fileName the file path
	 * @param vendor the vendor name
	 * @param bundle the bundle name
	 * @param category the category mapped on the file path
	 * @param cClass the component class 
	 * @param cGroup the component group (for middleware components)
	 * @param cSub the sub component (if not empty)
	 * @param cVariant the variant (normalized)
	 */
	public void addThirdPartyRefComponent(String name, String fileName, String vendor, String bundle, String category, String cClass, String cGroup, String cSub, String cVariant){
		String keyFiles = "";
		String keyCmp = "";
		Map<String, Map<String, Map<String, List<String>>>> componentByVendorBundle = null;
		Map<String, Map<String, List<String>>> componentByCategory = null;
		Map<String, List<String>> componentByGroup = null;
		List<String> files = null;
		String refCmpBundle = ThirdPartySw.unnormalizePdscString(bundle);
		String refCmpVendor = vendor;

		// File key is class:group, then :sub and :variant when they are non-empty; for example,
		// "Foo", "Bar", "Baz" and "" give "Foo:Bar:Baz".
		keyFiles = cClass + ":" + cGroup;
		if (!cSub.isEmpty()) {
			keyFiles += ":" + cSub;
		}
		if (!cVariant.isEmpty()) {
			keyFiles += ":" + cVariant;
		}
		// Emptiness is tested on the bundle as passed, but the unnormalized form goes into the
		// key. Vendor "V" with refCmpBundle "B" gives "VCcBJjFooJjBar"; with no bundle the key is
		// "VJjFooJjBar".
		if (!bundle.isEmpty()){
			keyCmp = refCmpVendor + "Cc" + refCmpBundle +"Jj"+ cClass + "Jj" + cGroup;
		} else {
			keyCmp = refCmpVendor + "Jj"+cClass + "Jj" + cGroup;
		}
		// The first file for an instance creates all four levels at once. Later calls create only
		// the levels that are missing.
		if(!thirdPartyComponentList.containsKey(name)) {		
			componentByVendorBundle = new HashMap<>();
			componentByCategory = new HashMap<>();
			componentByGroup = new HashMap<>();
			files = new ArrayList<>();
			files.add(fileName);
			componentByGroup.put(keyFiles,files);
			componentByCategory.put(category, componentByGroup);				
			componentByVendorBundle.put(keyCmp, componentByCategory);
			thirdPartyComponentList.put(name, componentByVendorBundle);
		} else {
			componentByVendorBundle = thirdPartyComponentList.get(name);
			componentByCategory = componentByVendorBundle.get(keyCmp);
			if(componentByCategory == null) {
				componentByCategory = new HashMap<>();
				componentByVendorBundle.put(keyCmp, componentByCategory);
			}

			if(componentByCategory.containsKey(category)) {
				componentByGroup = componentByCategory.get(category);
				if (componentByGroup.containsKey(keyFiles)) {
					files = componentByGroup.get(keyFiles);
					// A file name already stored under the same keys is not added again, so each
					// list holds no duplicates.
					if (!files.contains(fileName)) {
						files.add(fileName);
					}
					// Stores the same list object that is already in the map, so the map is
					// unchanged.
					componentByGroup.put(keyFiles, files);
				} else {
					files = new ArrayList<>();
					files.add(fileName);
					componentByGroup.put(keyFiles,files);
					// componentByGroup is already stored under this category, so this put changes
					// nothing.
					componentByCategory.put(category, componentByGroup);
				}
			} else {			
				componentByGroup = new HashMap<>();
				files = new ArrayList<>();
				files.add(fileName);
				componentByGroup.put(keyFiles,files);
				componentByCategory.put(category, componentByGroup);
			}
		}
	}

	/**
	 * This method parses the existing RTE components (RefComponent) to retrieve associated files to generate the
	 * RTE component.
	 * The RTE component (RefComponent) are declared under a component group name (for a mw component) or under a
	 * sub group name (component sub file).
	 * Template files are registered as template components, the other accepted files as RefComponent files.
	 * 
	 * @param sw
	 *	the ThirdPartySw to check
	 * @return
	 *	true if the ThirdPartySw has modes set or files were added
	 */
	private boolean getFiles(ThirdPartySw sw) {
		boolean bRes = false;
		List<RefComponent> refComponents = null;
		String cClass = "";
		String cGroup = "";
		String cSub = "";
		String cVariant = "";
		String condition = "";
		String category = "";
		String fileName = "";
		String bundle = "";
		boolean fileAccepted = true;
		List<Variable> defineList = new ArrayList<>();
		
		String name = sw.getInstanceName();
		
		// The IP's entry is emptied in place, so this pass rebuilds it instead of adding to stale
		// files. The public getFiles removes the entry if it stays empty.
		if (thirdPartyComponentList.containsKey(name)) {
			thirdPartyComponentList.get(name).clear();
		}
		

		List<Mode> mwModes = sw.getModesSet();
		// The result becomes true as soon as any mode is set, whether or not a file is added
		// later.
		if (!mwModes.isEmpty()) {
			bRes = true;
		}
		for (Mode mode : mwModes) {
			String modeName = mode.getInternalName();
			SwPackModeDescription currentCmpDescription = sw.getSwPackDescription().getModeDescription(mode.getName());
			String vendorForThisComponent ="";
			RefMode refMode = sw.getThirdPartyRefMode(modeName);
			Config config = sw.getRefConfig(modeName);
			// Modes without a third-party ref mode or a config are skipped entirely, including
			// their defines.
			if ((refMode==null)|| (config == null)) {
				continue;
			}
			defineList.addAll(config.getDefineList());
			
			
			List<String> paramNames = refMode.getAllParameters();
			for(String paramName : paramNames) {
				RefParameter refParam = sw.getRefParameter(paramName);
				String value = sw.getParameterValue(refParam);
				// Values null, "false", "disable" and "DISABLE" mark an unselected parameter.
				if ( value == null ||
						value.contentEquals("false") || 
						value.contentEquals("disable") || 
						value.contentEquals("DISABLE")  ){
					continue;
				}
				// Builds the lookup name used by isRefComponentExist and the getParameter* calls.
				// "true" appends "Jjtrue", and any other value v appends "Jj" + v + ":" + v. For
				// example, "XJjY" with value "Z" gives "XJjYJjZ:Z".
				if (value.contentEquals("true")) { 
					paramName +="Jj"+ value; 
				} else {
					paramName +="Jj"+value+":"+value;
				}
				refComponents = sw.getListOfRefComponents() ; 
				if (refComponents != null &&	sw.isRefComponentExist(config, paramName)) {
					String paramClass = "";
					String paramGroup = "";
					String paramSub = "";
					String paramVariant = "";
					bundle = sw.getParameterBundle(paramName);
					bundle = ThirdPartySw.unnormalizePdscString(bundle);
					paramClass = sw.getParameterClass(paramName);
					paramGroup = sw.getParameterGroup(paramName);
					paramSub = sw.getParameterSubGroup(paramName);
					paramVariant =sw.getParameterVariant(paramName);
					String myGroup = ThirdPartySw.unnormalizePdscString(paramGroup);
					String mySub = ThirdPartySw.unnormalizePdscString(paramSub);
					String myVariant = ThirdPartySw.unnormalizePdscString(paramVariant);
					// The vendor comes from this mode's description, keyed by the unnormalized
					// group, sub and variant. It stays "" when the mode has no description.
					if (currentCmpDescription != null) {
						vendorForThisComponent = currentCmpDescription.getComponentVendor(myGroup, mySub, myVariant);
					}
					
					List<RefComponent> refComponentListe = new ArrayList<>();
					for (RefComponent refComp : refComponents) {
						String currentClass = refComp.getcClass();
						// A class stored as bundle + "Cc" + class is cut to the piece after the
						// first "Cc"; for example, "BndCcFoo" gives "Foo".
						if(currentClass.contains("Cc")){
							String[] s = currentClass.split("Cc");
							currentClass = s[1];
						}
						cGroup = refComp.getCgroup();
						// Matching needs the class and group to equal the parameter's. As a
						// result, cClass always equals paramClass for the files added below.
						if((paramClass.contentEquals(currentClass)) && (paramGroup.contentEquals(cGroup))) {
							refComponentListe.add(refComp);
							cClass = currentClass;
						}									
					}
					if (refComponentListe.isEmpty()) {
						continue;
					}
					for (RefComponent cmp : refComponentListe) {
						cGroup = cmp.getCgroup();
						List<MwFile> mwFiles = cmp.getFiles();
						if (!mwFiles.isEmpty()) {
							for (MwFile mxfile : mwFiles) {
								fileAccepted = true;
								fileName = mxfile.getFullName();
								condition = mxfile.getCondition();
								if(!condition.isEmpty()) {									
									fileAccepted = sw.conditionIsResolved(condition);
								}
								category = mxfile.getCategory();
								String attr = mxfile.getAttr();
								String path = mxfile.getPath();
								// An accepted, non-template header with a non-empty path is
								// recorded under category "include", with its path in place of its
								// full name.
								if (category.contentEquals("header") && !attr.contentEquals("template") && fileAccepted && !path.isEmpty()) {	
										category = "include";
										fileName = path;
								}
								// Template files go to the template list instead of the component
								// map. A file whose condition does not resolve is dropped in both
								// branches. Files listed directly on the component get an empty
								// sub and variant.
								if (attr.contentEquals("template") && fileAccepted){ 
									sw.addThirdPartyTemplateComponent(name, fileName, category);
								} else if (fileAccepted){
										bRes = true;
									addThirdPartyRefComponent(name, fileName, vendorForThisComponent, bundle, category, cClass, cGroup, "", "");
								}
							}
						}
						List<SubComponent> subComponents = cmp.getSubComponents();
						if (!subComponents.isEmpty()) {
							for (SubComponent subComp : subComponents) {
								cVariant = subComp.getcVariant();
								cSub = subComp.getcSub();							
								// A sub component matches when its sub name equals the parameter's
								// and the parameter either has no variant or has the same variant.
								if (paramSub.contentEquals(cSub) && 
										(paramVariant.isEmpty() || paramVariant.contentEquals(cVariant))) {
									List<MwFile> subMwFiles = subComp.getFiles();									
									if (subMwFiles != null) {
										for (MwFile mxfile : subMwFiles) {
											fileAccepted = true;
											fileName = mxfile.getFullName();		
											condition = mxfile.getCondition();
											if(!condition.isEmpty()) {
												fileAccepted = sw.conditionIsResolved(condition);
											}
											category = mxfile.getCategory();
											String attr = mxfile.getAttr();
											String path = mxfile.getPath();
											if (category.contentEquals("header")&& !attr.contentEquals("template") && fileAccepted && !path.isEmpty()) {
												category = "include";
												fileName = path;
											}
											// Here any attr that contains "template" counts as a
											// template. A template whose condition fails falls
											// into the else branch and is then dropped by the
											// fileAccepted check.
											if (attr.contains("template") && fileAccepted){
												sw.addThirdPartyTemplateComponent(name, fileName, category);
											} else {
												// Normalizes the variant for the file key: "A:B"
												// becomes "A", and "true" becomes "". cVariant is
												// read again from the next sub component, so this
												// change does not carry over.
												String[] variant = cVariant.split("\\:");
												if (variant.length > 1) {
													cVariant = variant[0];
												}
												if(cVariant.contentEquals("true")) {
													cVariant = "";
												}
												if (fileAccepted) {
													addThirdPartyRefComponent(name, fileName, vendorForThisComponent, bundle, category, cClass, cGroup, cSub, cVariant);
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					LOGGER.error("Invalid RefComponent liste");
				}
			}
		}
		
		// Defines gathered from all set modes are copied, then kept only if the MCU parser accepts
		// their condition for this IP.
		if(!defineList.isEmpty()) {
			List<Variable> vars = CodeGenerator.getListOfGeneratedDefines();

			for(Variable def : defineList) {
				Variable defToGenerate = new Variable(def.getName(), def.getValue(), def.getType());
				defToGenerate.setCondition(def.getCondition());
				if(MxSystem.getMxMcu().getParser().checkCondition(def.getCondition(), sw, null)) {
					String defValue = defToGenerate.getValue();
					// A value such as "$FOO" is replaced by the current value of parameter FOO,
					// after every "$" is stripped from the name. If there is no such parameter,
					// the literal is kept.
					if(defValue!=null && defValue.startsWith("$")) {
						RefParameter refparam = sw.getRefParameter(defValue.replace("$", ""));
						if(refparam != null) {
							String val = sw.getParameterValue(refparam);
							defToGenerate.setValue(val);
						}
					}
					// A define already in the generated list, by Variable equality, is not added a
					// second time.
					if(!vars.contains(defToGenerate)) {						
						CodeGenerator.addGeneratedDefine(defToGenerate);
					}
				}
			}
		}
		return bRes;
	}

	private boolean conditionIsResolved(String packName, String condition) {
		// Only a condition with more than one ";"-separated part is evaluated, and the first part
		// is the condition id looked up in the pack's solver. A condition with no ";", or with an
		// id the solver does not know, leaves the result true.
		boolean result = true;

		String[] currentConditions = condition.split(";");
		if(currentConditions.length > 1) {
			DeviceEvaluator mcuEvaluator = new McuEvaluator(MxSystem.getMxMcu());
			Toolchain toolChain = new Toolchain("", null);

			String conditionId = currentConditions[0];

			ModelPack pack  = modelManager.getPack(packName);

			ConditionSolverInterface solver = pack.getSolver();

			EvaluatedCondition evaluatedCondition = solver.getCondition(conditionId);

			if (evaluatedCondition != null) {
				// The full condition string is checked against the current MCU, an empty
				// toolchain, and on its own; a failing check only logs a warning.
				if (solver.isVerified(condition, mcuEvaluator) &&
					solver.isVerified(condition, toolChain) &&
					solver.isVerified(condition))
				{
					result = true;
				} else {
					LOGGER.warn(String.format("Condition '%s' not found in pack '%s'", conditionId, packName));
				}
			}
		}

		return result;
	}

	private void setIpMode(ModelPack pack, List<String> addedPacks, List<String> modifiedPacks, List<String> removedPacks) throws
			ThirdPartyIpManagerException {

		// Decides at the end whether the instance is reported in addedPacks or in modifiedPacks.
		boolean ipCreated = false;
		String packFullName = pack.getFullName();
		boolean set = true;
		String instanceName = pack.getInstanceName();
		String contextShortName = pack.getContextShortName();
		List<String> supportedCores = pack.getSupportedCores();

		// The IP is created on the Mcu only when no third-party IP with this instance name exists
		// yet.
		if(!isAlreadyPresent(instanceName)) {
			if (!set) {
				throw new ThirdPartyIpManagerException("Try to reset a mode for a non valid ip with id : " + packFullName);
			}
			if(set) {
				List<String> thirdPartyInfo = new ArrayList<>();
				thirdPartyInfo.add(instanceName);
				if (!contextShortName.isEmpty()) {
					thirdPartyInfo.add(contextShortName);
				}
				IP createdIp = mcu.addThirdParty(packFullName, thirdPartyInfo);
				if (createdIp instanceof ThirdPartySw) {
					((ThirdPartySw) createdIp).setInstanceName(instanceName);
				}

				ipCreated = true;
			}
		}

		// StringUtils.split drops empty tokens, so "a..b" yields two parts and is rejected, while
		// "Vendor.Pack.1" passes.
		String[] ids = StringUtils.split(packFullName, ".");
		if(ids.length < 3) {
			throw new ThirdPartyIpManagerException("Invalid Component id : " + packFullName);
		}

		ThirdPartySw ip = (ThirdPartySw) mcu.getIP(instanceName);
		if(ip==null){
			throw new ThirdPartyIpManagerException("ThirdParty IP not found : " + packFullName);
		}

		ip.clear();

		setCompilerAndLanguage(ip, pack);

		ip.setSupportedCores(supportedCores);

		ip.updateContext(contextShortName);

		// Keeps ipsInUse free of duplicates when the same pack is applied again.
		if (!ipsInUse.contains(ip)) {
			ipsInUse.add(ip);
		}

		// Same root and db-path layout as updateModelDuringProjectLoad, but keyed by the pack's
		// full name. For example, "/r" gives root "/r/" and db path "/r/CubeMX/".
		String ipDbPath = updater.getPackRepositoryFolder(packFullName);
		if(!ipDbPath.endsWith("/")) {
			ipDbPath = ipDbPath+"/";
		}
		ip.setRootFolder(ipDbPath);
		ipDbPath = ipDbPath+"CubeMX/";
		ip.setDbPath(ipDbPath);
		List<ModelComponent> selectedComponentList = pack.getSelectedComponents();
		
		// Newly added packs and project loading don't need a clean
		if(!loadingProject && !selectedComponentList.isEmpty() && !addedPacks.contains(ip.getInstanceName())) {
			ip.clean();
		}

		ip.setDescription(pack.getPackDescription());
		ip.setLicense(pack.getLicense());
		ip.setPopulated(pack.isDownloaded());
		ip.clearPeripherals();
		ip.clearRteComponents();

		List<String> allBundles = new ArrayList<>();
		for (ModelComponent component : selectedComponentList) {
			String bundle = component.getBundle();
            // Only non-empty bundles of middleware components (class not in NON_MIDDLEWARE_CLASSES)
            // are passed to addMwName, each once.
            if(!bundle.isEmpty() && isMwClass(component) && !allBundles.contains(bundle)) {
            	allBundles.add(bundle);
            }
		}
		ip.addMwName(allBundles);
		
		Map<String, SwPackModeDescription> updatedModes = new HashMap<>();
		Map<String,String> variantMap = new HashMap<>();
		List<String> variantList = new ArrayList<>();

		String packName = pack.getName();
		List<Api> apis = pack.getApis();
		

		// Reuses the IP's description with all modes removed, or starts a new one from the pack
		// repository. It is attached to the IP only at the end, and only if components remain
		// selected.
		SwPackDescription cmpDescription = ip.getSwPackDescription();
		if (cmpDescription == null) {
			cmpDescription = new ThirdPartySwPackDescription(pack.getRepository());
		} else {
			cmpDescription.removeAllModes();
		}

		// Declared outside the loop, so an unselected component reuses the description of the last
		// selected component's mode for the repository and API step.
		SwPackModeDescription modeDescription = null;

		List<String> currentUserModes = new ArrayList<>();

		for (ModelComponent component : selectedComponentList) {

			// Unselected components still register their vendor class, API, mode and RTOS entry,
			// and their boolean parameter is set to "false".
			set = component.isSelected();
			// With no bundle, pack "Pk", class "C" and group "G" give "PkCcC" + "JjG" after
			// normalizing class and group. A bundle "Bd" gives "BdCc" + class; the bundle itself
			// is not normalized here.
			StringBuilder key = new StringBuilder();
			// Vendor key: bundle (or pack name) + "Cc" + class, and "Jj" + group when there is no bundle

			String cBundle = component.getBundle();
			if(cBundle.isEmpty()) {
				key.append(packName);
			} else {
				key.append(cBundle);
			}
			String cClass = component.getPdscClass();
            String normalizedClass = ThirdPartySw.normalizePdscString(cClass);
            key.append("Cc");
			key.append(normalizedClass);
			if(cBundle.isEmpty()) {
				String cGroup = component.getGroup();
				key.append("Jj");
                String normalizedCGroup = ThirdPartySw.normalizePdscString(cGroup);
				key.append(normalizedCGroup);
			}
			ip.addVendorClass(key.toString(), component.getVendor());

			String apiVersion = component.getApiVersion();
			// Select the component API when it has one available in the context
			if(!apiVersion.isEmpty() && modelManager.apiExists(component, contextShortName)) {
				modelManager.selectApi(component, contextShortName);
			}

			String modeName = component.getModeName();
			Mode mode = ip.getMode(modeName);
			
			// A component whose mode the IP lacks aborts the rest of this pack. The IP was already
			// added to ipsInUse and partly updated.
			if (mode == null) {
				throw new ThirdPartyIpManagerException("The ThirdPartySw IP doesn't contains the mode : " + modeName);
			}
			String userModeName = mode.getName();
			String internalModeName = mode.getInternalName();
			if (set)
			{
				if(mode.isFatherMode()) {
					//if father mode the submode also
					Mode subMode = mode.getSubMode(userModeName);
					if(subMode == null) {
						// This exception is not a ThirdPartyIpManagerException, so the catch in
						// updatePacks does not stop it.
						throw new IllegalArgumentException("The ThirdPartySw IP doesn't contains the submode : "+userModeName);
					}
					subMode.setModeVisible(true);
					mode.setModeVisible(true);
				} 
				else {
					mode.setModeVisible(true);					
				}
				
				// add only the selected mode
				ip.addRteComponents(userModeName, component.getRteComponents());

				// Each mode's description is cleared only once per call, and it then collects
				// every selected component of that mode. Without this map, a second component of
				// the same mode would wipe the first one's entries.
				if (updatedModes.containsKey(userModeName)) {
					modeDescription = updatedModes.get(userModeName);
				} else {
					modeDescription = cmpDescription.getModeDescription(userModeName);
					if (modeDescription == null) {
						modeDescription = cmpDescription.addModeDescription(userModeName, internalModeName, component);
					} else {
						modeDescription.getComponentDescriptions().clear();
						modeDescription.getApiDescriptions().clear();
					}
					updatedModes.put(userModeName, modeDescription);
				}
			}

			if (!currentUserModes.contains(userModeName)) {
				currentUserModes.add(userModeName);
			}
			boolean validComponent = false;
			cBundle = component.getBundle();
			String cGroup = component.getGroup();
			String cSub = component.getSubGroup();
			String variant = component.getVariant();
			String paramName = "";

			// Registration happens for every component, selected or not.
			mcu.getRtosManager().registerIfSupported(cClass, cGroup, mode, pack instanceof ModelIntegratedPack);

			// Only the bundle is normalized at this point; the whole name is normalized again
			// below. For example, bundle "Bd", class "C", group "G" and sub "S" give "BdCcCJjGJjS"
			// before that step.
			if(!cBundle.isEmpty()) {
				cBundle = ThirdPartySw.normalizePdscString(cBundle);
				paramName = cBundle +"Cc"+ cClass + "Jj" + cGroup;
			} else {
				paramName = cClass + "Jj" + cGroup;
			}

			//Set if the third party is an application component
			if(set && ThirdPartySw.isAnApplicationComponent(cBundle, cClass, cGroup)) {
				if(ip.isChecked(userModeName)) {
					ip.setHasAnApplicativeComponent();
				}
				String moduleName = ip.searchModuleName(cBundle, cClass, cGroup,cSub, variant);
				if(moduleName!=null && !moduleName.isEmpty()){
					ip.setModuleName(moduleName);
				}
			}

			if (!cSub.isEmpty()) {
				paramName+="Jj"+cSub;
			}

			// Parameters are looked up by their normalized name
			paramName = ThirdPartySw.normalizePdscString(paramName);

			RefParameter refParam = ip.getRefParameter(paramName);
			if(refParam!=null) {
				String value = null;
				String defaultValue = null;
				// Without a variant the parameter is boolean, and its original value is recorded
				// too. With a variant the parameter is only collected here; the first selected
				// variant for a name wins, and later selected components of that name get no
				// description.
				if(variant.isEmpty()) {
					value = component.isSelected()?"true":"false";
					defaultValue = "false";
					if(component.isSelected()) {
						validComponent = true;
					}
					// Init the original value with the real value from the MW (ThirdParty specific)
					ip.initOriginalParameterValueMap(paramName, value);
					if(!ip.setParameterValueNoFire(paramName, value)) {
						LOGGER.error("Cannot set the parameter :"+paramName+" value : "+ value);
					}
				} else {
					if(!variantList.contains(paramName)) {
						variantList.add(paramName);
					}
					if(component.isSelected()) {
						if(!variantMap.containsKey(paramName)) {
							variant = ThirdPartySw.normalizePdscString(variant);
							variantMap.put(paramName, variant);
							defaultValue = refParam.getDefaultValue();
							validComponent = true;
							value=variant;
						} else {
							validComponent = false;
						}
					}
				}

				// Only selected, valid components that fall under a mode description are
				// described.
				if (modeDescription != null && component.isSelected() && validComponent) {
					modeDescription.addComponentDescription(component, paramName, value, defaultValue);
				}
			}

			if(modeDescription != null) {
				modeDescription.setRepository(pack.getRepository());
				if (!apis.isEmpty()) {
					modeDescription.addApiDescriptions(apis);
				}
			}
		}

		// Variant parameters are set only after all components are seen, because several
		// components can share one parameter. Each gets its chosen variant, or "disable" when none
		// of its components is selected.
		if(!variantList.isEmpty()) {
			for(String paramName: variantList) {
				RefParameter refParam = ip.getRefParameter(paramName);
				if(refParam!=null) {
					if(variantMap.containsKey(paramName)) {
						String value = variantMap.get(paramName);
						if(!ip.initOriginalParameterValueMap(paramName, value)) {
							LOGGER.error("Cannot init the parameter :"+paramName+" value : "+ value);
						}
						if(!ip.setParameterValueNoFire(paramName, value)) {
							LOGGER.error("Cannot set the parameter :"+paramName+" value : "+ value);
						}
					} else {
						if(!ip.initOriginalParameterValueMap(paramName, "disable")) {
							LOGGER.error("Cannot init the parameter :"+paramName+" value : "+ "disable");
						}
						if(!ip.setParameterValueNoFire(paramName, "disable")) {
							LOGGER.error("Cannot set the parameter :"+paramName+" value : "+ "disable");
						}
					}
				}
			}
		}
		// currentUserModes also includes the modes of unselected components.
		ip.updateInUseMode(currentUserModes);

		List<String> keywords = new ArrayList<>();
		keywords = pack.getKeywords();
		
		instanceName = ip.getInstanceName();
		// A pack with no selected component is removed from the Mcu and from ipsInUse, and its
		// name is appended to the caller's removedPacks. Otherwise the rebuilt description is
		// attached to the IP.
		if (selectedComponentList.isEmpty()) {
			mcu.removeThirdParty(instanceName);
			ipsInUse.remove(ip);
			removedPacks.add(instanceName);
			if(keywords.contains(X_CUBE_AZURE_RTOS)) {
				mcu.getLegacyMWsManager().removeAzureRTOSMw(ip);
			}
		} else {
			keywords = pack.getKeywords();
			if(keywords.contains(X_CUBE_AZURE_RTOS)) {
				mcu.getLegacyMWsManager().addAzureRTOSMw(ip);
			}
			ip.setCmpDescription(cmpDescription);
			if(ipCreated) {
				addedPacks.add(instanceName);
			} else {
				modifiedPacks.add(instanceName);
			}
		}
	}

	/**
	 * Language and compiler are set only when the pack lists exactly one of each; none or several
	 * leaves the IP's current values in place.
	 */
	private void setCompilerAndLanguage(ThirdPartySw sw, ModelPack pack) {
		// Language
		List<RequiredLanguage> languages = pack.getRequiredLanguages();
		if (!languages.isEmpty() && languages.size() == 1){
			RequiredLanguage language = languages.get(0);
			String name = language.getLanguage();
			String version = language.getVersion().toString();
			sw.setLanguage(name, version);
		}

		// Compiler
		List<RequiredCompiler> compilers = pack.getRequiredCompilers();
		if (!compilers.isEmpty() && compilers.size() == 1){
			RequiredCompiler compiler = compilers.get(0);
			String name = compiler.getCompiler();
			String version = compiler.getVersion().toString();
			sw.setCompiler(name, version);
		}
	}

	/**
	 * Uses an exact, case-sensitive match against the instance names of the Mcu's third-party IPs.
	 */
	private boolean isAlreadyPresent(String instanceName) {
		boolean present = false;
		List<String> listIp = mcu.getAllThirdPartyIp() ;
		if (listIp.isEmpty()) { return false; }
		for (String ipName : listIp) {
			if (ipName.contentEquals(instanceName)) {
				present = true;
				break;
			}
		}
		return present;
	}
	
	/**
	 * Classes whose bundles are not passed to addMwName. The match is exact, so case and spacing
	 * must agree.
	 */
	private static final List<String> NON_MIDDLEWARE_CLASSES = Arrays.asList(
			"Board", 
			"Board Support", 
			"Board Extension", 
			"Extension Board", 
			"Board Component",
			"Board Part",
			"CMSIS",
			"CMSIS Driver",
			"Compiler",
			"Device"
	);
	
	/**
	 * Checks whether the component class is a middleware class, none of the
	 * {@link #NON_MIDDLEWARE_CLASSES}.
	 *
	 * @param component the component to check
	 * @return true if the component class is not in {@link #NON_MIDDLEWARE_CLASSES}
	 */
	private static boolean isMwClass(ModelComponent component) {
		return !NON_MIDDLEWARE_CLASSES.contains(component.getPdscClass());
	}
}
