/*
 * Takes pack requests whose arguments arrive as plain Objects, checks their run-time shape with
 * the convert helpers, and forwards them to the engine. It then mirrors the engine's state into
 * the model manager and into the caller's packMap, which is keyed by each pack's full name.
 * Problems come back as EngineStatus values or PackFailure lists instead of exceptions. While
 * batchMode is false, each changing request ends with a model refresh: REBUILD after adding or
 * removing packs, UPDATE after label changes. The updater is asked for pack compatibility and for
 * whether packs are populated.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Handles third party pack requests by delegating to the engine, the updater
 * and the model manager.
 * 
 */
public class ThirdPartyPackRequestProcessor implements ThirdPartyPackRequestProcessorInterface {

	/**
	 * Thrown by the convert helpers when an argument is not the expected List or Map. The public
	 * methods catch it and turn it into a status, a failure entry or a default result.
	 */
	static class BadParameterTypeException extends Exception {

		public BadParameterTypeException(String message) {
			super(message);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(ThirdPartyPackRequestProcessor.class.getName());
	private final Engine engine;
	private final AbstractThirdPartyUpdaterManager updater;
	private final ThirdPartyModelManager model;
	private final ApiManager apiManager;
	/**
	 * While false, each changing request refreshes the model itself. When true, those refreshes
	 * are skipped.
	 */
	private boolean batchMode = false;

	public ThirdPartyPackRequestProcessor(AbstractThirdPartyUpdaterManager updater, ThirdPartyModelManager model,
			Engine engine) {
		this.engine = engine;
		this.updater = updater;
		this.model = model;
		apiManager = ApiManager.getInstance();
	}

	@Override
	public EngineStatus populateSwPack(Object packs) {
		EngineStatus retStatus = EngineStatus.SUCCESS;

		if (packs == null) {
			retStatus = EngineStatus.ERROR;
		} else {
			try {
				List<String> packList = convertObjectToListOfString(packs);
				if (!packList.isEmpty()) {
					engine.populateSwPack(packList);
				}
			} catch (EngineException e) {
				LOGGER.error(e.getMessage());
				retStatus = EngineStatus.ERROR;
			} catch (BadParameterTypeException e) {
				LOGGER.error(e.getMessage());
				retStatus = EngineStatus.INVALID_PARAMETER;
			}
		}
		return retStatus;
	}

	@Override
	public List<PackFailure> addSoftwarePack(Object packs, Map<String, XmlPack> packMap, boolean newPack) {
		List<PackFailure> failures = new ArrayList<>(1);

		if (packs == null) {
			failures.add(PackFailure.create("?", "null list"));
		} else {
			try {
				List<String> packList = convertObjectToListOfString(packs);
				failures = addSoftwarePackToDatabase(packList, packMap, newPack);
			} catch (BadParameterTypeException e) {
				failures.add(PackFailure.create(packs.toString(), EngineStatus.INVALID_PARAMETER));
			}
		}
		return failures;
	}

	@Override
	public List<PackFailure> removeSoftwarePack(Object packs, boolean forcedRemove, Map<String, XmlPack> packMap) {
		List<PackFailure> failures = new ArrayList<>(1);

		if (packs == null) {
			failures.add(PackFailure.create("?", "null list"));
		} else {
			try {
				List<String> packList = convertObjectToListOfString(packs);
				failures = removeSoftwarePack(packList, forcedRemove, packMap);
				if (!batchMode && failures.isEmpty()) {
					model.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
				}
			} catch (BadParameterTypeException e) {
				if (packs instanceof String) {
					removeSoftwarePack((String) packs, forcedRemove, packMap);
				} else {
					failures.add(PackFailure.create(packs.toString(), EngineStatus.INVALID_PARAMETER.message));
				}
			}
		}
		return failures;
	}

	@Override
	public List<String> getAllSoftwarePackWithNewItems(Object newItems) {
		Set<String> allSwPacks = new HashSet<>(engine.getAllSoftwarePacks());

		// A newItems value that is not a suitable list is ignored, and the name list is still
		// returned.
		try {
			List<XmlThirdPartyPack> newItemList = convertObjectToListOfThirdPartySwPack(newItems);
			List<XmlThirdPartyPack> swPacks = new ArrayList<>();
			for (String packName : allSwPacks) {
				addPackToList(packName, swPacks);
			}
			newItemList.addAll(swPacks);
		} catch (BadParameterTypeException e) {
		}

		return new ArrayList<>(allSwPacks);
	}

	/**
	 * Duplicates are detected through the list's contains (equals). A name the engine cannot
	 * resolve is logged and skipped.
	 */
	private void addPackToList(String packName, List<XmlThirdPartyPack> swPacks) {
		XmlThirdPartyPack swPack;
		try {
			swPack = engine.getThirdPartyPack(packName);
			if (!swPacks.contains(swPack)) {
				swPacks.add(swPack);
			}
		} catch (SwPackException | EngineException e) {
			LOGGER.error(e.getMessage());
		}
	}

	@Override
	public EngineStatus setLabelMadeForStm32(Object labels) {
		EngineStatus retStatus = EngineStatus.SUCCESS;

		if (labels == null) {
			retStatus = EngineStatus.INVALID_PARAMETER;
		} else {
			try {
				Map<String, String> labelsToSet = convertObjectToMapOfString(labels);
				List<String> swPackUpdated = engine.setLabel(labelsToSet);
				if (!swPackUpdated.isEmpty()) {
					for (String swPackName : swPackUpdated) {
						// Each updated pack gets the label the caller supplied under that same
						// name; the engine took the label off the packs the map leaves out.
						if (labelsToSet.containsKey(swPackName)) {
							model.setSwPackLabel(swPackName, labelsToSet.get(swPackName));
						} else {
							model.removeSwPackLabel(swPackName);
						}
					}
				}
				if (!batchMode) {
					model.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
				}
			} catch (BadParameterTypeException e) {
				LOGGER.error(e.getMessage());
				retStatus = EngineStatus.INVALID_PARAMETER;
			}
		}
		return retStatus;
	}

	@Override
	public EngineStatus removeLabelMadeForStm32(Object packs) {
		EngineStatus retStatus = EngineStatus.SUCCESS;

		if (packs == null) {
			retStatus = EngineStatus.INVALID_PARAMETER;
		} else {
			try {
				List<String> packList = convertObjectToListOfString(packs);
				List<String> swPackUpdated = engine.removeLabel(packList);
				if (!swPackUpdated.isEmpty()) {
					for (String swPackName : swPackUpdated) {
						model.removeSwPackLabel(swPackName);
					}
					if (!batchMode) {
						model.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
					}
				}
			} catch (BadParameterTypeException e) {
				retStatus = EngineStatus.INVALID_PARAMETER;
			}
		}
		return retStatus;
	}

	@Override
	public List<String> getListOfPackNotPopulated() {
		List<String> missingSwPackList = new ArrayList<>();

		// Get all packs from the model
		List<ModelPack> packList = model.getAllPacks();
		List<String> listOfPackNames = new ArrayList<String>();
		for (ModelPack pack : packList) {
			String name = pack.getFullName();
			if (!pack.isIntegrated()) {
				listOfPackNames.add(name);
			}
			if (!pack.isDownloaded()) {
				missingSwPackList.add(name);
			}
		}

		List<String> listOfPackNotPopulated = getListOfPackNotPopulated(listOfPackNames);
		for (String packNotPopulted : listOfPackNotPopulated) {
			if (!missingSwPackList.contains(packNotPopulted)) {
				missingSwPackList.add(packNotPopulted);
			}
		}

		return missingSwPackList;
	}

	@Override
	public int checkPackInUse(Object vendorNameVersion) {
		int packStatus = 0;

		if (vendorNameVersion != null) {
			try {
				List<String> packInfo = convertObjectToListOfString(vendorNameVersion);

				ModelPack pack;
				List<ModelPack> packList = model.getSelectedPacks();
				for (Iterator iterator = packList.iterator(); iterator.hasNext();) {
					pack = (ModelPack) iterator.next();
					if (packInfo.contains(pack.getVendor()) && packInfo.contains(pack.getName())
							&& packInfo.contains(pack.getVersion())) {
						return 1;
					}
				}

				if (apiManager.checkPackinUse(packInfo)) {
					packStatus = 1;
				}
			} catch (BadParameterTypeException e) {
				packStatus = 0;
			}
		}

		return packStatus;
	}

	@Override
	public List<PackFailure> setPopulateState(String packName, SoftwarePackStatus state) {
		List<PackFailure> failures = new ArrayList<>();
		try {
			XmlThirdPartyPack sw = engine.getThirdPartyPack(packName);
			sw.setStatus(state);
			engine.updateSwPack(sw);
		} catch (EngineException | SwPackException e) {
			LOGGER.error("setPopulateState : invalid pack name : " + packName);
			if (state == SoftwarePackStatus.DOWNLOADED) {
				failures.add(PackFailure.create(packName, EngineStatus.INTEGRITY_SET_DOWNLOAD_FAILED));
			} else {
				failures.add(PackFailure.create(packName, EngineStatus.INTEGRITY_RESET_DOWNLOAD_FAILED));
			}
		}
		return failures;
	}

	@Override
	public EngineStatus checkPdscCondition(Object conditionRequest) {
		EngineStatus retStatus = EngineStatus.ERROR;

		try {
			List<String> packInfo = convertObjectToListOfString(conditionRequest);
			String packName = packInfo.get(0);
			String condition = packInfo.get(1);
			// Compiler and option default to empty strings: a list of size 4 supplies the compiler
			// but leaves the option as "".
			String tCompiler = "";
			String tOption = "";

			if (packInfo.size() > 3)
				tCompiler = packInfo.get(3);
			if (packInfo.size() > 4)
				tOption = packInfo.get(4);

			ModelPack pack = model.getPack(packName);
			ConditionSolverInterface solver = pack.getSolver();

			// Check the Condition
			DeviceEvaluator mcuEvaluator = new McuEvaluator(MxSystem.getMxMcu());
			Map<String, String> optionMap = new HashMap<String, String>();
			// The option reaches the Toolchain under the key "Toptions".
			optionMap.put("Toptions", tOption);
			Toolchain toolChain = new Toolchain(tCompiler, optionMap);

			if (solver.isVerified(condition, mcuEvaluator) && solver.isVerified(condition, toolChain)
					&& solver.isVerified(condition)) {
				retStatus = EngineStatus.SUCCESS;
			}
		} catch (BadParameterTypeException e) {
			return retStatus;
		}

		return retStatus;
	}

	/**
	 * Packs are added to the engine first. Then every pack the engine holds, not only the new
	 * ones, is synced to the model. Unknown full names are added to the model, given a
	 * compatibility, and recorded in packMap; known ones are updated from the engine's data.
	 */
	private List<PackFailure> addSoftwarePackToDatabase(List<String> packs, Map<String, XmlPack> packMap,
			boolean newPack) {
		List<PackFailure> failures = new ArrayList<>();

		failures.addAll(addSoftwarePacksToEngine(packs, newPack));

		// add the engine's sw packs to the model
		if (model != null) {
			for (XmlPack pack : engine.getPacks()) {
				String packId = pack.getFullName();
				if (!packMap.containsKey(packId)) {
					model.addSwPack(pack);
					if (pack instanceof XmlThirdPartyPack) {
						setPackCompatibility((XmlThirdPartyPack) pack);
					}
					packMap.put(packId, pack);
				} else {
					// we already had this pack: we need to update our data with engine's information
					model.updateSwPack(pack);
				}
			}

			if (!batchMode) {
				model.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
			}
		}

		logSwPackList(packMap);

		return failures;
	}

	private List<PackFailure> addSoftwarePacksToEngine(List<String> packs, boolean newPack) {
		return engine.addSoftWarePack(packs, newPack);
	}

	/**
	 * The updater's list starts with an Integer code. Code 2 leaves the pack unchanged, and any
	 * other integer stores the whole list on the pack. A null or empty list, or a non-Integer
	 * first element, does nothing.
	 */
	private void setPackCompatibility(XmlThirdPartyPack pack) {
		List<Object> retList = updater.getPackCompatibility(pack.getFullName());
		if (retList != null && !retList.isEmpty()) {
			if (retList.get(0) instanceof Integer) {
				int retCode = (Integer) retList.get(0);
				if (retCode != 2) {
					pack.setCompatibility(retList);
				}
			}
		}
	}

	/**
	 * Each name is handled on its own, and the engine receives it as [vendor, name, version].
	 * Integrated packs are only warned about and are not counted as failures. An EngineException
	 * is recorded with its status, and the loop moves on to the next name.
	 */
	private List<PackFailure> removeSoftwarePack(List<String> packs, boolean bForced, Map<String, XmlPack> packMap) {
		List<PackFailure> failures = new ArrayList<>(1);
		for (String packName : packs) {
			try {

				XmlPack swPackToBeRemoved = engine.getSoftwarePack(packName);

				if (swPackToBeRemoved instanceof XmlThirdPartyPack) {
					XmlThirdPartyPack thirdPartyPack = (XmlThirdPartyPack) swPackToBeRemoved;

					// split the pack into vendor, name and version
					List<String> splitedPackName = new ArrayList<>();
					splitedPackName.add(0, swPackToBeRemoved.getVendor());
					splitedPackName.add(1, swPackToBeRemoved.getName());
					splitedPackName.add(2, swPackToBeRemoved.getVersion());

					if (bForced) {
						// removing the sw pack from db
						engine.removeSoftWarePackFromDb(splitedPackName);
					} else {
						engine.removeSoftWarePack(splitedPackName);
					}

					if (!removeSwPackFromModel(thirdPartyPack, packName, bForced, packMap)) {
						failures.add(PackFailure.create(packName, EngineStatus.CANNOT_REMOVE_PACK));
					}
				} else if (swPackToBeRemoved instanceof XmlIntegratedPack) {
					LOGGER.warn("Cannot remove an integrated pack: " + packName);
				}
			} catch (EngineException e) {
				failures.add(PackFailure.create(packName, e.status));
			}
		}

		logSwPackList(packMap);
		return failures;
	}

	/**
	 * A non-forced removal also deletes the pack's folders, and the model is touched only if the
	 * engine reports the removal succeeded. A forced removal always goes on to the model step. The
	 * finally block logs the pack list even when the removal failed.
	 */
	private EngineStatus removeSoftwarePack(String pack, boolean bForced, Map<String, XmlPack> packMap) {
		EngineStatus retStatus = EngineStatus.INVALID_PARAMETER;
		try {
			boolean res = true;
			XmlThirdPartyPack swPackToBeRemoved = engine.getThirdPartyPack(pack);
			if (bForced) {
				// removing the sw pack from db
				engine.removeSoftWarePackFromDb(pack);
			} else {
				res = engine.removeSoftWarePack(pack);
				// delete pack folders
				engine.deleteFolder(pack);
			}

			if (res) {
				removeSwPackFromModel(swPackToBeRemoved, pack, bForced, packMap);
			}
		} catch (EngineException | SwPackException e) {
			LOGGER.error(e.getMessage());
			retStatus = EngineStatus.ERROR;
		} finally {
			// log current sw pack list
			logSwPackList(packMap);
		}
		return retStatus;
	}

	/**
	 * When forced, the pack is dropped from the model and from packMap by its full name. Otherwise
	 * it is re-read from the engine and its model entry is updated, so it stays listed with its
	 * new state. Returns false only when that re-read fails.
	 */
	private boolean removeSwPackFromModel(XmlThirdPartyPack swPackToBeRemoved, String packName, boolean forced,
			Map<String, XmlPack> packMap) {
		boolean success = true;
		if (forced) {
			model.removeSwPack(packName);

			String packId = swPackToBeRemoved.getFullName();
			if (packMap.containsKey(packId)) {
				packMap.remove(packId);
			}
		} else {
			try {
				XmlThirdPartyPack sw = engine.getThirdPartyPack(packName);
				model.updateSwPack(sw);
			} catch (SwPackException | EngineException e) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * updater.verifyPack codes: 1 counts as populated. 9 shows a modal error dialog on the main
	 * frame, which blocks until it is dismissed, and the pack is not listed. 0, 2 and every other
	 * code list the pack once.
	 */
	private List<String> getListOfPackNotPopulated(List<String> packToBeCheked) {
		List<String> listOfPackNotPopulated = new ArrayList<>();

		for (String currentName : packToBeCheked) {
			int status = updater.verifyPack(currentName);

			switch (status) {
			case 0:
				if (!listOfPackNotPopulated.contains(currentName)) {
					listOfPackNotPopulated.add(currentName);
				}
				break;
			case 1:
				break;
			case 2:
				if (!listOfPackNotPopulated.contains(currentName)) {
					listOfPackNotPopulated.add(currentName);
				}
				break;
			case 9:
				String errorMessage = "Error the ThirdParty Pack : " + currentName
						+ " is not present on the repository or user disk\n"
						+ "Use the Embedded Software Packages Manager to install the pack \n";
				JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), errorMessage, "Failure",
						JOptionPane.ERROR_MESSAGE);
				break;
			default:
				if (!listOfPackNotPopulated.contains(currentName)) {
					listOfPackNotPopulated.add(currentName);
				}
				break;
			}
		}
		return listOfPackNotPopulated;
	}

	private void logSwPackList(Map<String, XmlPack> packMap) {
		// log current sw pack list
		for (XmlPack swPack : packMap.values()) {
			LOGGER.info("CMSIS Pack Vendor :" + swPack.getVendor() + " " + swPack.getName() + " " + swPack.getVersion());
		}
	}

	/**
	 * Only the first element is type-checked, so a list whose later elements are not Strings still
	 * passes the unchecked cast. An empty list is accepted, and null fails the instanceof test and
	 * gets "Object is not a list".
	 */
	public static List<String> convertObjectToListOfString(Object object) throws BadParameterTypeException {
		if (object instanceof List) {
			List<?> list = (List<?>) object;
			if (list.isEmpty()) {
				return (List<String>) object;
			} else {
				Object value = list.get(0);
				if (value instanceof String) {
					return (List<String>) object;
				} else {
					throw new BadParameterTypeException(
							"Object is a list but first item is not a string: " + value.getClass().getSimpleName());
				}
			}
		} else {
			throw new BadParameterTypeException("Object is not a list");
		}
	}

	/**
	 * Uses the same first-element check as convertObjectToListOfString, but expects
	 * XmlThirdPartyPack elements.
	 */
	private static List<XmlThirdPartyPack> convertObjectToListOfThirdPartySwPack(Object object)
			throws BadParameterTypeException {
		if (object instanceof List) {
			List<?> list = (List<?>) object;
			if (list.isEmpty()) {
				return (List<XmlThirdPartyPack>) object;
			} else {
				Object value = list.get(0);
				if (value instanceof XmlThirdPartyPack) {
					return (List<XmlThirdPartyPack>) object;
				} else {
					throw new BadParameterTypeException(
							"Object is a list but first item is not a string: " + value.getClass().getSimpleName());
				}
			}
		} else {
			throw new BadParameterTypeException("Object is not a list");
		}
	}

	/**
	 * Only the first key in key-set order, and its value, are checked. An empty map is accepted as
	 * is.
	 */
	private static Map<String, String> convertObjectToMapOfString(Object object) throws BadParameterTypeException {
		if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			List<?> keys = new ArrayList<Object>(map.keySet());
			if (keys.isEmpty()) {
				return (Map<String, String>) object;
			} else {
				Object firstKey = keys.get(0);
				if (firstKey instanceof String) {
					Object value = map.get(firstKey);
					if (value instanceof String) {
						return (Map<String, String>) object;
					} else {
						throw new BadParameterTypeException(
								"Object is a map but first value is not a string: " + value.getClass().getSimpleName());
					}
				} else {
					throw new BadParameterTypeException(
							"Object is a map but first key is not a string: " + firstKey.getClass().getSimpleName());
				}
			}
		} else {
			throw new BadParameterTypeException("Object is not a map");
		}
	}
}
