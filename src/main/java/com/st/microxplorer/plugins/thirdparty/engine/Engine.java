package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginViewConstants;
import com.st.microxplorer.plugins.thirdparty.AbstractThirdPartyUpdaterManager;
import com.st.microxplorer.plugins.thirdparty.ThirdPartyApiDb;
import com.st.microxplorer.plugins.thirdparty.engine.PackLoader.PackLoaderException;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Engine internal API
 *
 * It interacts with ThirdpartyApiDb
 */
public class Engine implements PluginViewConstants, PropertyChangeListener {

	  /**
	   * Reads one entry of a loosely typed map. A missing key or a value of the wrong type falls
	   * back to null, false or "" instead of failing.
	   */
	  private static class PackInfo {
			private final boolean canBeLoaded;
			private final String pdscPath;
			private final boolean installed;
			private final boolean hasLabel;
			private final String label;
			private final boolean denied;
			PackInfo(final Map<String,Object> description){
				Object pathInfo = description.get("pdscpath");
				if(pathInfo instanceof String) {
					pdscPath = (String) pathInfo;
					// A pack is loadable only when "pdscpath" is a String with some non-blank
					// content.
					canBeLoaded = !pdscPath.trim().isEmpty();
				}else {
					pdscPath = null;
					canBeLoaded = false;
				}
				
				Object installedInfo = description.get("installed");
				installed = installedInfo instanceof Boolean ? ((Boolean) installedInfo) : Boolean.FALSE;
					
				Object labelInfo = description.get("label");
				// Any String value, even a blank one, counts as a label.
				if(labelInfo instanceof String) {
					label = (String) labelInfo;
					hasLabel = true;
				}else {
					label = "";
					hasLabel = false;
				}
				Object deniedInfo = description.get("denied");
				denied = deniedInfo instanceof Boolean ? ((Boolean) deniedInfo) : Boolean.FALSE;
			}
		}
	private static final Logger LOGGER = LogManager.getLogger(Engine.class);

	public static final String VIRTUAL_PDSC_EXTENSION = ".vpdsc";

	/**
	 * \S also matches '.', so a name with more than two dots, such as "A.B.1.0.0", is accepted.
	 * matches() needs the whole name to fit.
	 */
	private static final Pattern VALID_PACK_NAME_PATTERN = Pattern.compile("\\S+\\.\\S+\\.\\S+");

	private ThirdPartyApiDb thirdPartyApiDb;
	private final AbstractThirdPartyUpdaterManager updater;

	private int mainStatus = EngineConstants.ENGINE_STATE_NONE_CTE;

	private final PropertyChangeSupport parentSignal;

	Engine(ThirdPartyApiDb thirdPartyApiDb, String dbPath, AbstractThirdPartyUpdaterManager updater) {
		this.thirdPartyApiDb = thirdPartyApiDb;
		this.updater = updater;
		this.parentSignal = new PropertyChangeSupport(this);
	}

	/**
	 * Check that Cubemx files exist for given third party software pack
	 *
	 * @param swPack  a third party software pack
	 * @return true if both CubeMx files exist. False otherwise
	 *
	 */
	public boolean checkCubeMxFilesPresence(final String swPack) {
		boolean result = false;
		try {
			XmlThirdPartyPack sw = getThirdPartyPack(swPack);
			String ipMode = sw.getIpMode();
			String ipConfig = sw.getIpConfig();
			//check existence of CubeMx files
			File file = new File(ipMode);
			// Both the mode and the config file must exist as non-directories; the config file is
			// checked only once the mode file passes.
			if (file.exists() && !file.isDirectory()) {
					result = true;
			}
			if (result) {
				result = false;
				file = new File(ipConfig);
				if (file.exists() && !file.isDirectory()) {
						result = true;
				}
			}

		} catch (EngineException|SwPackException e) {
			LOGGER.error("setPopulateState : invalid pack name : " + swPack);
			result = false;
		}
		return result;
	}

	/**
	 * Copy CubeMx files for given third party software pack
	 *
	 * Copy IPmode and IPconfig files
	 *
	 * @param swPack  a third party software pack
	 *
	 * @return always true; failures are logged
	 */
	public boolean copyCubeMxFiles(final String swPack) {
		boolean result = true;
		try {
			XmlThirdPartyPack sw = getThirdPartyPack(swPack);
			String ipMode = sw.getIpMode();
			String ipConfig = sw.getIpConfig();
			String path = getAbsoluteThirdPartyRepositoryPath();
			// Source layout is <repository>/<vendor>/<name>/<version>/CubeMX/<swPack>_Modes.xml;
			// the destination is the pack's own IP mode path.
			File source = Paths.get(path, sw.getVendor(), sw.getName(), sw.getVersion(), "CubeMX/",
					swPack + "_Modes.xml").toFile();
			// copy of IP Mode file
			copyCubeMxFile(source, ipMode, swPack);
			// copy of IP Configuration file
			source = Paths.get(path, sw.getVendor(), sw.getName(), sw.getVersion(), "CubeMX/",
					swPack + "_Configs.xml").toFile();
			copyCubeMxFile(source, ipConfig, swPack);

		} catch (EngineException|SwPackException e) {
			LOGGER.error("cannot copy CubeMX files: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Copy Cubemx file
	 * @param source   source of copy
	 * @param destName destination file name
	 * @param packName name of the pack we want to copy CubeMX files
	 * @return false if the copy failed, true otherwise
	 */
	private boolean copyCubeMxFile(final File source, final String destName, final String packName) {
		boolean result = true;
		// A missing source is only logged and still reports true; only a failed copy returns
		// false.
		if (source.exists() && source.isFile()) {
			File dest = new File(destName);
			if (!copyFile(source, dest)) {
				LOGGER.error("cannot copy files for sw pack : "+ packName);
				result = false;
			}
		} else {
			LOGGER.error("file does not exist : " + source.toString());
		}
		return result;
	}

	public void setDbPath(String dbPath) {
		this.thirdPartyApiDb.setPath(dbPath);
	}

	/**
	 * Sets Engine current state
	 * @param mainStatus
	 */
	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	/**
	 * Add slot to retrieve Engine state
	 * @param l
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		this.parentSignal.addPropertyChangeListener(l);
	}

	/**
	 * Gets all available packs
	 *
	 * @return All available packs
	 */

	public List<XmlPack> getPacks() {
		return thirdPartyApiDb.getAllSoftwarePacks();
	}

	/**
	 * Gets the full name of all available third party software packs.
	 *
	 * @return software pack names
	 */
	public List<String> getAllSoftwarePacks() {
		List<String> allSwPack = new ArrayList<>();

		List<XmlPack> allThirdParties = thirdPartyApiDb.getAllSoftwarePacks();
		for (XmlPack pack : allThirdParties) {
			// Packs labelled exactly "deny" (case-sensitive) are left out, so setLabel never
			// touches them.
			if(!pack.getLabel().contentEquals("deny")) {
				allSwPack.add(pack.getFullName());
			}
		}
		return allSwPack;
	}

	/**
	 * Get Xml pack for the given sw pack name.
	 * @param swPackName the full sw name : <Vendor.Name.version>
	 * @return A reference to the associated XmlPack XML Object(only useful to works on Object)
	 * @throws SwPackException If given swPackName is not found
	 * @throws EngineException If given swPackName is invalid
	 */
	public XmlPack getPack(final String swPackName) throws SwPackException, EngineException {
		XmlPack swPack = null;
		// The name is checked before any lookup, so a malformed name always gives EngineException
		// rather than SwPackException.
		if (isValidPackName(swPackName)) {
			swPack = getSoftwarePack(swPackName);
			if (swPack == null) {
				throw new SwPackException(swPackName, EngineStatus.PACK_IS_MISSING);
			}
		} else {
			throw new EngineException(EngineStatus.INVALID_PACK_NAME);
		}
		return swPack;
	}

	/**
	 * Checks pack name validity
	 * @param swPackName
	 * @return True if pack name is valid (according to regex) False otherwise
	 */
	private boolean isValidPackName(final String swPackName) {
		return VALID_PACK_NAME_PATTERN.matcher(swPackName).matches();
	}

	/**
	 * Get XmlThirdPartyPack for the given software pack name
	 *
	 * @param swPackName the full sw name : <Vendor.Name.version>
	 * @return A reference to the associated XmlThirdPartyPack
	 * @throws SwPackException If given swPackName is not found
	 * @throws EngineException If given swPackName is invalid
	 */
	public XmlThirdPartyPack getThirdPartyPack(final String swPackName) throws SwPackException, EngineException {
		XmlPack swPack = null;
		if (isValidPackName(swPackName)) {
			swPack = getSoftwarePack(swPackName);
			// The instanceof test also rejects null, so a pack that is absent and an integrated
			// pack both give PACK_IS_MISSING.
			if (!(swPack instanceof XmlThirdPartyPack)) {
				throw new SwPackException(swPackName, EngineStatus.PACK_IS_MISSING);
			}
		} else {
			throw new EngineException(EngineStatus.INVALID_PACK_NAME);
		}
		return (XmlThirdPartyPack) swPack;
	}


	/**
	 * downloads a list of desired {Third Party} packs.
	 *
	 * @param swPacks List to download.
	 * @param callback Method to be called after download.
	 */
	public void downloadSoftwarePack(final List<String> swPacks, final Runnable callback) {
		try {
			// The first failing download stops the remaining ones in the list.
			for (String pack : swPacks) {
				updater.downloadPack(pack);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		} finally {
			// The callback runs on success and on failure alike.
			callback.run();
		}
	}

	/**
	 * populates a list of desired {Third Party} packs.
	 *
	 * Callable method:
	 * 		Initialize populate thread
	 * 		Run Populate thread
	 *
	 * @param swPackList list to populate.
	 */
	public void populateSwPack(final List<String> swPackList) throws EngineException {
		// Only status 0 accepts a populate request; any other value is rejected with
		// INVALID_STATE.
		if (mainStatus == EngineConstants.ENGINE_STATE_NONE_CTE)  {

			final PopulateThirdPartyThread populateThread = new PopulateThirdPartyThread(this, swPackList);

			mainStatus = EngineConstants.ENGINE_STATE_BUSYPOPULATED_CTE;
			// run() is called directly, so the populate work happens on the calling thread before
			// this method returns. The status is already busy while it runs, and only setMainStatus
			// sets it back.
			populateThread.run();

		} else {
			throw new EngineException(EngineStatus.INVALID_STATE);
		}
	}

	/**
	 * Sets a label to a set of (Third Party) packs.
	 *
	 * @param swPackLabel the software label list and version management of selected SwPack.
	 * @return the list of successfully modified products.
	 */
	public List<String> setLabel(final Map<String, String> swPackLabel) {
		List<String> swPackUpdated = new ArrayList<>();

		boolean hasLabel = false;

		// Every listed pack not named in the map gets the label "false", so the map replaces all
		// labels instead of adding to them. Map keys that match no listed pack are ignored.
		List<String> swPackNames = getAllSoftwarePacks();
		Set<String> swPackNamesWithLabel = swPackLabel.keySet();

		for (String swPackName : swPackNames) {
			hasLabel = false;
			String label = "false";

			if (swPackNamesWithLabel.contains(swPackName)) {
				hasLabel = true;
				label = "true";
			}

			XmlPack sw = getSoftwarePack(swPackName);
			if (sw instanceof XmlThirdPartyPack) {
				XmlThirdPartyPack tp = (XmlThirdPartyPack) sw;
				tp.setLabel(label);
				if (hasLabel) {
					// The label version changes only for packs named in the map; the others keep
					// their previous version.
					tp.setLabelVersion(swPackLabel.get(swPackName));
				}
				swPackUpdated.add(swPackName);

				updateSwPack(sw);
			} else if (sw instanceof XmlIntegratedPack) {
				// Integrated packs are skipped without a log entry and are not part of the result.
				continue;
			} else {
				LOGGER.error("Engine setLabel : invalid pack name : " + swPackName);
			}
		}
		return swPackUpdated;
	}

	/**
	 * Removes a label to a set of (Third Party) packs.
	 *
	 * @param swPackNames
	 * @return the {@link ArrayList list} of successfully modified software packs.
	 */
	public List<String> removeLabel(final List<String> swPackNames) {
		List<String> swPackUpdated = new ArrayList<>();
		String label = "false";

		for (String swPackName : swPackNames) {
			try {
				XmlThirdPartyPack sw = getThirdPartyPack(swPackName);
				sw.setLabel(label);
				swPackUpdated.add(swPackName);

				updateSwPack(sw);

			} catch (EngineException|SwPackException e) {
				LOGGER.error("Engine removeLabel : invalid pack name : " + swPackName);
			}
		}
		return swPackUpdated;
	}

	/**
	 * Sets label to denied for a set of (Third Party) pack.
	 * @param deniedTpList the names list of third party pack must be set to denied label
	 * @return the list of successfully modified products.
	 */
	public List<String> processDenied(final List<String> deniedTpList) {
		List<String> swPackUpdated = new ArrayList<>();

		for (XmlPack pack : thirdPartyApiDb.getAllSoftwarePacks()) {
			String packName = pack.getFullName();
			if (deniedTpList.contains(packName)) {
				pack.setLabel("deny");
				swPackUpdated.add(packName);
				updateSwPack(pack);
				// The caller's list is changed in place, so it must be mutable. Each match removes
				// only the first occurrence, so a name given twice stays behind and is logged as
				// invalid; after the loop only names matching no pack remain.
				deniedTpList.remove(packName);
			}
		}

		if (!deniedTpList.isEmpty()) {
			LOGGER.error("Engine processDenied : invalid pack names : " + deniedTpList.toString());
		}

		return swPackUpdated;
	}

	/**
	 * Remove Ip mode and config file for given pack
	 * @param tp
	 */
	private void removeIpModeAndConfig(final XmlThirdPartyPack tp) {
		File ipMode = new File(tp.getIpMode());
		// The checks keep directories out of the deletion; deleteQuietly ignores any deletion
		// error.
		if(ipMode.exists() && ipMode.isFile()) {
			FileUtils.deleteQuietly(ipMode);
		}
		File ipConfig  = new File(tp.getIpConfig());
		if(ipConfig.exists() && ipConfig.isFile()) {
			FileUtils.deleteQuietly(ipConfig);
		}
	}

	/**
	 * Removes and re-populate existing third party software packs without needs to wait the directory removal
	 * @param installedPacks the names of installed packs to re-populate
	 * @param knownPacks	the names of not installed packs to re-populate
	 */
	public void reset(final Map<String,String> installedPacks, final Map<String,String> knownPacks) {
		// The new database is filled aside and swapped in only as the last step, so lookups made
		// during the rebuild still see the previous content.
		ThirdPartyApiDb newDb= new ThirdPartyApiDb(thirdPartyApiDb);
		final String repositoryPath = updater.getThirdPartyRepositoryFolder();

		//Purging database of all packs that must not be reloaded
		for(XmlThirdPartyPack pack: thirdPartyApiDb.getThirdPartySoftwarePacks()) {
			String packName = pack.getFullName();
			if(installedPacks.containsKey(packName)) {
				//Will be reloaded
				newDb.add(pack);
			} else {
				//No reloading => remove IPmode and config if necessary
				removeIpModeAndConfig(pack);
			}
		}

		//reload installed packs
		for(String packName : installedPacks.keySet()) {
			try {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Add pack "+packName);
				}
				// The install folder comes from the pack name, e.g. "Vendor.Name.1.0.0" gives
				// <repository>/Vendor/Name/1.0.0. A failing pack is logged and the loop goes on
				// with the others.
				addSoftWarePack(newDb, buildTpInstallPath(repositoryPath,packName), false, updater);
			} catch (SwPackException | PackLoaderException e) {
				LOGGER.error(e.toString());
			}
		}
		//reload non installed pack with known location (pdsc file)
		for(Entry<String, String> entry : knownPacks.entrySet()) {
			String pdscPath = entry.getValue();
			if(!pdscPath.isEmpty()) {
				String packName = entry.getKey();
				// A pack listed in both maps is loaded only from its install folder; the pdsc path
				// is ignored for it.
				if(!installedPacks.containsKey(packName)) {
					try {
						addSoftWarePack(newDb, packName, false, updater, pdscPath);
					} catch (SwPackException | PackLoaderException  e) {
						LOGGER.error(e.toString());
					}
				}
			}
		}

		//Finally replace the database
		this.thirdPartyApiDb=newDb;
	}

	/**
	 * Removes packs missing from the given content and reloads the listed ones
	 * @param databaseContent the pack information as stored in the user preferences
	 */
	public void reset(final Map<String, Map<String, Object>> databaseContent) {
		ThirdPartyApiDb newDb= new ThirdPartyApiDb(thirdPartyApiDb);
		final String repositoryPath = updater.getThirdPartyRepositoryFolder();

		//Purging database of all packs that must not be reloaded
		for(XmlThirdPartyPack pack: thirdPartyApiDb.getThirdPartySoftwarePacks()) {
			String packName = pack.getFullName();
			if(databaseContent.containsKey(packName)) {
				//Will be reloaded
				newDb.add(pack);
			} else {
				//No reloading => remove IPmode and config if necessary
				removeIpModeAndConfig(pack);
			}
		}

		//reload
		for(Entry<String, Map<String, Object>> entry : databaseContent.entrySet()) {
			final String packName = entry.getKey();
			final PackInfo packInfo = new PackInfo(entry.getValue());
			try {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Add pack "+packName);
				}
				// A pack with no usable pdsc path is not loaded; a failure on one pack is logged
				// and does not stop the others.
				if(packInfo.canBeLoaded) {
					//load the pack from its install folder or its pdsc file
					loadPack(packName, packInfo, newDb, repositoryPath);
				}else {
					if(LOGGER.isDebugEnabled()) {
						LOGGER.debug("No PDSC for "+packName);
					}
				}
			} catch (SwPackException | PackLoaderException e) {
				LOGGER.error(e.toString());
			}
		}

		//Finally replace the database
		this.thirdPartyApiDb=newDb;
	}

	private final void loadPack(final String packName, final PackInfo packInfo, final ThirdPartyApiDb newDb, final String repositoryPath) throws SwPackException, PackLoaderException {
		XmlPack pack = null;
		// The "installed" flag decides the source: the install folder built from the name, or the
		// stored pdsc file.
		if(packInfo.installed) {
			pack = addSoftWarePack(newDb, buildTpInstallPath(repositoryPath,packName), false, updater);
		} else {
			pack = addSoftWarePack(newDb, packName, false, updater, packInfo.pdscPath);
		}
		if(pack instanceof XmlThirdPartyPack) {
			if(packInfo.hasLabel) {
				pack.setLabel("true");
				((XmlThirdPartyPack) pack).setLabelVersion(packInfo.label);
			}
			// Deny is applied after the label, so it wins over "true", while the label version set
			// above stays.
			if(packInfo.denied) {
				pack.setLabel("deny");
			}
		}
	}

	/**
	 * Adds a list of third party packages. Creation of the pack is managed here. The repository must
	 * contains the following architect: <Vendor>/<Name>/<version>.pdsc)
	 *
	 * <Vendor>.<name>.<version> is the name of pack, and the parent folder is parsed to get the
	 * {@link PdscFileInfo} information.
	 *
	 * @param repositoryPathNameList
	 *            name of thirdParty repository list to be collected, each string in files-list is
	 *            a filename
	 * @param newPack determines if the pack is new or if the pack is already present and updated
	 * @return List of PackFailure containing the pack name and the failure status if not success.
	 */
	public synchronized List<PackFailure> addSoftWarePack(final List<String> repositoryPathNameList, final boolean newPack) {
		List<PackFailure> failures = new ArrayList<>();

		// A null list gives a single "(null)" failure with INVALID_PARAMETER. Otherwise each path
		// is tried and its failure recorded, and the loop goes on.
		if(repositoryPathNameList!=null) {
			for(final String repoPath : repositoryPathNameList) {
				try {
					addSoftWarePack(thirdPartyApiDb, repoPath, newPack, updater);
				} catch (SwPackException e) {
					failures.add(PackFailure.create(e));
				} catch (PackLoaderException e) {
					failures.add(PackFailure.create(e));
				}
			}
		} else {
			failures.add(PackFailure.create("(null)", EngineStatus.INVALID_PARAMETER));
		}

		return failures;
	}

	/**
	 * Populates the software pack. The pack has to be already created with creation of the Pdsc file.
	 *
	 * @param pdscFileName
	 *            name of the pdsc file to populate
	 * @return this software pack. Null if the pack is already in database
	 * @throws SwPackException If a problem occurs during creation of the Pdsc file
	 * @throws PackLoaderException
	 */
    public synchronized XmlPack doPopulateSwPack(final String pdscFileName) throws SwPackException, PackLoaderException {
		XmlPack createdPack = null;
		final PackLoader loader = PackLoader.createFromFile(pdscFileName, thirdPartyApiDb);
        final XmlPack currentPack = loader.getPack();

        // A pack already known to the database is not populated again; the method then returns
        // null after a warning.
        if (currentPack != null) {
            LOGGER.warn("Do no try to populate pack already in database: " + currentPack.getFullName());
        } else {
            createdPack = createThirdPartySwPack(loader);
        }
		return createdPack;
	}

	/**
	 * Creates a (third-party) pack description from the given loader
	 * @param loader the {@link PackLoader} that reads the pack
	 * @return a new (third-party) pack description
	 * @throws SwPackException
	 */
	private static XmlThirdPartyPack createThirdPartySwPack(final PackLoader loader) throws SwPackException {
		try {
			return loader.createAndPushThirdPartyPack();
		} catch (PackLoaderException e) {
			// The loader's error is replaced by CANNOT_POPULATE_PACK, and only the pack name is
			// carried over.
			throw new SwPackException(loader.getPackFullName(),EngineStatus.CANNOT_POPULATE_PACK);
		}
	}

	/**
	 * Remove a third party software package from database
	 *
	 * @param thirdPartyPack
	 *          Vendor,name and version of thirdParty sw pack
	 * @throws EngineException
	 */
	public synchronized void removeSoftWarePackFromDb(final List<String> thirdPartyPack) throws EngineException {
		// The list must hold exactly vendor, name and version, in that order.
		if (thirdPartyPack == null)  {
			throw new EngineException(EngineStatus.INVALID_PARAMETER);
		}
		if (thirdPartyPack.size() != 3) {
			throw new EngineException(EngineStatus.INVALID_PARAMETER);
		}

		String vendor = thirdPartyPack.get(0);
		String name = thirdPartyPack.get(1);
		String version = thirdPartyPack.get(2);

		XmlPack pack = thirdPartyApiDb.find(vendor, name, version);

		// A pack whose status is ERROR is reported as missing, the same as an absent one.
		if ((pack == null) || (SoftwarePackStatus.ERROR.equals(pack.getStatus()))) {
			throw new EngineException(EngineStatus.PACK_IS_MISSING);
		} else {
			if (! thirdPartyApiDb.removeSoftwarePackFromDatabase(vendor, name, version)) {
				throw new EngineException(EngineStatus.CANNOT_REMOVE_PACK);
			}
		}
	}

	/**
	 * Remove a third party software package from database
	 *
	 * @param thirdPartyPackName
	 *          The full name of the sw pack to be removed {Vendor}.{name}.{version}
	 * @throws SwPackException If sw pack name is invalid or updater is not retrieved
	 */
	public synchronized void removeSoftWarePackFromDb(final String thirdPartyPackName) throws SwPackException {

		// The updater must be retrieved before the name is even parsed.
		if(!updater.isRetrieved()) {
			throw new SwPackException(EngineStatus.MISSING_UPDATER);
		}

		List<String> parsedPackName = parseThirdPartyPackPath(thirdPartyPackName);
		if(parsedPackName==null) {
			throw new SwPackException(thirdPartyPackName,EngineStatus.INVALID_PACK_NAME);
		}
		try {

			removeSoftWarePackFromDb(parsedPackName);

		} catch (EngineException e) {
			LOGGER.warn(e.getMessage());
		}
	}

	/**
	 * Remove a third party software package
	 *
	 * @param packToRemove:
	 *          Vendor, name and version of third party sw pack
	 * @throws EngineException
	 */
	public synchronized void removeSoftWarePack(final List<String> packToRemove) throws EngineException {
		if (packToRemove == null)  {
			throw new EngineException(EngineStatus.INVALID_PARAMETER);
		}
		if (packToRemove.size() != 3) {
			throw new EngineException(EngineStatus.INVALID_PARAMETER);
		}

		String vendor = packToRemove.get(0);
		String name = packToRemove.get(1);
		String version = packToRemove.get(2);

		XmlPack pack = thirdPartyApiDb.find(vendor, name, version);
		if ((pack == null) || (SoftwarePackStatus.ERROR.equals(pack.getStatus()))) {
			throw new EngineException(EngineStatus.PACK_IS_MISSING);
		} else {
			if (! thirdPartyApiDb.remove(pack)) {
				throw new EngineException(EngineStatus.CANNOT_REMOVE_PACK);
			}
		}
	}

	/**
	 * remove a folder (after package(s) removing)
	 * @param thirdPartyPack
	 */
	public synchronized void deleteFolder(final String thirdPartyPack) {

		List<String> parsedPackName = parseThirdPartyPackPath(thirdPartyPack);
		// A name that does not split into three parts is ignored without any log entry.
		if(parsedPackName==null) {
			return;
		}
			
		String vendor = parsedPackName.get(0);
		String name = parsedPackName.get(1);
		String version = parsedPackName.get(2);
		thirdPartyApiDb.removeDirectory(vendor, name, version);	
	}

	/**
	 * Remove a third party software package
	 *
	 * @param thirdPartyPackName
	 *          The path to the sw pack to be removed (THIRD_PARTY_PACK_ROOT + "/Ap1/name/Ap1.name.0.1.0.pack")
	 * @return true if remove success; failures are thrown
	 * @throws SwPackException If sw pack name is invalid, updater is not retrieved or removal fails
	 */
	public synchronized boolean removeSoftWarePack(final String thirdPartyPackName) throws SwPackException {
		boolean res = true;

		if(!updater.isRetrieved()) {
			throw new SwPackException(EngineStatus.MISSING_UPDATER);
		}

		List<String> parsedPackName = parseThirdPartyPackPath(thirdPartyPackName);
		if(parsedPackName==null) {
			throw new SwPackException(thirdPartyPackName,EngineStatus.INVALID_PACK_NAME);
		}
		try {
			removeSoftWarePack(parsedPackName);
		} catch (EngineException e) {
			throw new SwPackException(thirdPartyPackName,e.status);
		}
		return res;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();

		if (propertyName.equals("endCheckIntegrityThread")) {
			@SuppressWarnings("unchecked")
			List<Object> checkFailedList = (List<Object>) evt.getNewValue();

			if (!checkFailedList.isEmpty()) {
				// The old value "true" never equals the list, so PropertyChangeSupport always
				// delivers the event. Empty failure lists are not forwarded.
				parentSignal.firePropertyChange("endCheckIntegrityThread", "true", checkFailedList);
			}
		}
	}

	/**
	 * Notifies listeners that the given packs have been populated
	 * @param packNames names of the populated packs
	 */
	public void notifyPacksPopulatedByThread(final List<String> packNames) {
		// The old value is a String and the new one a List, so they never compare equal and the
		// event always fires.
		parentSignal.firePropertyChange("endPopulateThread", "true", packNames);
	}

	/** @return third party sw packs installation path */
	private static String buildTpInstallPath(final String repositoryPath, final String tpName) {
		String installPath = "";
		String localFilename = new File(tpName).getName();
		// Without a dot the result is "". The split keeps at most three tokens, so the version
		// keeps its dots: "Vendor.Name.1.2.3" gives Vendor, Name and "1.2.3". StringUtils.split
		// also merges adjacent dots and drops empty tokens.
		int lastDot = localFilename.lastIndexOf('.');
		if (lastDot != -1) {// do nothing if extension is missing
			String[] tokens = StringUtils.split(localFilename, ".", 3);
			if (tokens.length == 3) {
				installPath = Paths.get(repositoryPath, tokens[0], tokens[1], tokens[2]).toFile().getAbsolutePath();
			}
		}
		return installPath;
	}

	public boolean updateSwPack(final XmlPack swPack) {
		return thirdPartyApiDb.updateSoftwarePack(swPack);
	}

	/**
	 * Adds a third party packages using its reference files (The pdsc file must exists for given tp)
	 *
	 * @param repositoryPathName
	 * 					folder of the package
	 * @param newPack
	 * @param updater
	 * @return
	 * @throws SwPackException
	 * @throws PackLoaderException
	 */
	private static synchronized XmlPack addSoftWarePack(final ThirdPartyApiDb thirdPartyApiDb, final String repositoryPathName, final boolean newPack,
			AbstractThirdPartyUpdaterManager updater) throws SwPackException, PackLoaderException {
		//create pack
		PackLoader loader = PackLoader.createFromFolder(repositoryPathName, thirdPartyApiDb);
		XmlPack pack = loader.getPack();
		if (pack == null) {
			pack = createThirdPartySwPack(loader);
		} else {
			// This pack is already in the database
			switch (pack.getStatus()) {
			case DOWNLOADED:
			case DOWNLOADED_WITH_IPMODE_IPCONFIG:
				throw new SwPackException(pack.getFullName(), EngineStatus.PACK_EXISTS);
			case NOT_DOWNLOADED:
			case MUST_BE_DOWNLOADED:
				// It is possible to install the pack
				break;
			default:
				// The status is unexpected
				throw new SwPackException(EngineStatus.ERROR);
			}
		}
		//install missing files
		if (pack instanceof XmlThirdPartyPack) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Install "+pack.getFullName());
			}
			// Only the last folder name of the repository path is passed to the loader.
			loader.install((XmlThirdPartyPack) pack, getRelativeThirdPartyRepositoryPath(updater), newPack);
		}
		return pack;
	}


	/**
	 * Adds a third party packages using its reference files (The pdsc file must exists for given tp)
	 * @return
	 * @throws SwPackException
	 * @throws PackLoaderException
	 */
	private static synchronized XmlPack addSoftWarePack(final ThirdPartyApiDb thirdPartyApiDb, final String repositoryPathName, final boolean newPack,
			AbstractThirdPartyUpdaterManager updater, final String pdscPath) throws PackLoaderException, SwPackException {
		//create pack
		PackLoader loader = PackLoader.createFromFile(pdscPath, thirdPartyApiDb);
		XmlPack pack = loader.getPack();
		if (pack == null) {
			pack = createThirdPartySwPack(loader);
		} else {
			// This pack is already in the database
			switch (pack.getStatus()) {
			case DOWNLOADED:
			case DOWNLOADED_WITH_IPMODE_IPCONFIG:
				throw new SwPackException(pack.getFullName(), EngineStatus.PACK_EXISTS);
			case NOT_DOWNLOADED:
			case MUST_BE_DOWNLOADED:
				// It is possible to install the pack
				break;
			default:
				// The status is unexpected
				throw new SwPackException(pack.getFullName(),EngineStatus.ERROR);
			}
		}
		return pack;
	}

	/**
	 * Returns a {@link XmlPack reference} for the provided pack full name.
	 *
	 * @param packFullName
	 *            <vendor>.<name>.<version> full name of the software pack to retrieve
	 *
	 * @return a {@link XmlPack} if the given pack is in database null otherwise
	 */
	public XmlPack getSoftwarePack(final String packFullName) {
		XmlPack swPackFound = null;
		List<XmlPack> allThirdParties = thirdPartyApiDb.getAllSoftwarePacks();
		for (XmlPack swPack : allThirdParties) {

			// Linear scan with an exact, case-sensitive match; the first matching pack is
			// returned.
			if (swPack.getFullName().equals(packFullName)) {
				swPackFound = swPack;
				break;
			}
		}
		return swPackFound;
	}

	/**
	 * Parse a pack name <Vendor>.<Name>.<Version> or a thirdparty pack full path name
	 * (ROOT/<Vendor>/<Name>/<Version>/<Vendor>.<Name>.<Version>.pack) and returns the corresponding list
	 * @param packPath
	 * @return null if path is invalid or List with <Vendor>, <Name>, <Version> if path valid, null otherwise
	 */
	private List<String> parseThirdPartyPackPath(final String packPath) {
		List<String> retList = null;
		String localFilename = new File(packPath).getName();
		if (!localFilename.isEmpty()) {
			// The limit of 3 leaves any further dots in the third element, e.g. "Ap1.name.0.1.0"
			// gives Ap1, name and 0.1.0. Unlike StringUtils.split, String.split keeps empty
			// tokens, so "A..B" gives A, "" and B.
			String parsedPath[] = localFilename.split("\\.",3);
			if (parsedPath.length == 3) {
				retList = new ArrayList<String>();
				for (int i=0; i<parsedPath.length; i++) {
					retList.add(parsedPath[i]);
				}
			}
		}
		return retList;
	}

	private static String getRelativeThirdPartyRepositoryPath(final AbstractThirdPartyUpdaterManager updater) {
		String repository = updater.getThirdPartyRepositoryFolder();
		// Only the last path component is kept, e.g. "/a/b/Repo" gives "Repo". An empty folder
		// stays empty.
		if (!repository.isEmpty()) {
			File repositoryFile = new File(repository);
			repository = repositoryFile.getName();
		}
		return repository;
	}

	/**
	 * Provides absolute third party repository path given by updater
	 *
	 * @return Repositories path
	 */
	private String getAbsoluteThirdPartyRepositoryPath() {
		return updater.getThirdPartyRepositoryFolder();
	}

	/**
	 * Copy File
	 * @param sourceFile     Source
	 * @param targetFile     Destination
	 * @return               true for copy success, false otherwise
	 */
	private boolean copyFile(final File sourceFile, final File targetFile) {

		boolean copyOk = true;
		Path sourcePath = FileSystems.getDefault().getPath(sourceFile.getAbsolutePath());
		Path targetPath = FileSystems.getDefault().getPath(targetFile.getAbsolutePath());
		try {
			// An existing target is overwritten. A missing parent folder makes the copy fail, and
			// that is reported as false.
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LOGGER.error("Problem during Copy of File " + sourceFile.getName());
			copyOk = false;
		}
		return copyOk;
	}

	/**
	 * Creates an {@link Engine} for the given {@link AbstractThirdPartyUpdaterManager updater}.
	 * @param updater
	 * @return Engine
	 */
	public static Engine create(final AbstractThirdPartyUpdaterManager updater) {
		// The database then gets a null folder path.
		return create(null, updater);
	}

	/**
	 * Creates an {@link Engine} for the given {@link AbstractThirdPartyUpdaterManager updater}
	 * and database folder path name.
	 * @param updater
	 * @param folderPath
	 * @return
	 */
	public static Engine create(final String folderPath, final AbstractThirdPartyUpdaterManager updater) {
		return new Engine(new ThirdPartyApiDb(folderPath),MxSystem.getDataBasePath(), updater);
	}
}
