package com.st.microxplorer.plugins.thirdparty;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackLoader;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.Components;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.ThirdPartyDb;
import com.st.microxplorer.plugins.thirdparty.xml.XmlDriverPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The ThirdPartyApiDb is a wrapper of the Thirdparty database
 */

public class ThirdPartyApiDb {
	/**
	 * Shared by every instance; errors from loading integrated packs are reported here instead of
	 * being thrown.
	 */
	static private final Logger LOGGER = Logger.getLogger(ThirdPartyApiDb.class.getName());

	public static class PackCreationException extends Exception {}
	public static final String CUBE_MX_MCU_DB_FOLDER_PROPERTY = "MCU_PACKS_FOLDER";
	private String path = "";
	private ThirdPartyDb db;
	private File dbFolder;

	/**
	 * A null dir falls back to the installation path. Construction always reloads integrated packs
	 * from the MCU database.
	 */
	public ThirdPartyApiDb(final String dir) {
		if (dir == null){
			path = MicroXplorer.getThirdPartyDataBaseInstallationPath();
		}
		else{
			path = dir;
		}
		loadDb();
	}

	/** copy ctr */
	public ThirdPartyApiDb(final ThirdPartyApiDb other) {
		path = other.path;
		db = new ThirdPartyDb(other.db);
		dbFolder = other.dbFolder;
	}

	/**
	 * set the path of the db
	 * @param dir the path
	 */
	public void setPath(final String dir){
		path = dir;
		loadDb();
	}

	private void loadDb() {
		db = new ThirdPartyDb();

		// dbFolder is taken before the trailing slash is appended; Paths.get ignores the slash
		// anyway.
		dbFolder = Paths.get(path).toFile();

		// Guarantees a trailing separator, so "C:/Repo" becomes "C:/Repo/". An empty path becomes
		// "/".
		path = (path.endsWith("/") ? path : (path += '/'));
		// create the directory where the packs will be stored
		if ( !(path.isEmpty())){
			createDbDirectory(path);
		}
		// Integrated packs are re-added on every load because the database was just replaced.
		loadIntegratedPacks();
	}

	private void loadIntegratedPacks() {
		// A failing pack is logged and skipped so the remaining packs still load.
		for (String pdsc : getIntegratedPacksFromMcuDb()){
			try {
				addIntegratedSoftwarePack(pdsc);
			} catch (SwPackException|PackLoader.PackLoaderException e) {
				//print on the console but don't stop the flow of execution
				LOGGER.error("Cannot load integrated pack: "+e.getMessage());
			}
		}
	}

	/**
	 * A null pack means it is not yet in the database, so it is created and pushed. A known pack
	 * is kept only when downloaded; any other status is an error.
	 */
	private synchronized void addIntegratedSoftwarePack(String pdscFilePath)
			throws SwPackException, PackLoader.PackLoaderException {
		PackLoader loader = PackLoader.createFromFile(pdscFilePath, this);
		XmlPack pack = loader.getPack();

		if(pack==null) {
			createIntegratedSwPack(loader);
		} else {
			switch (pack.getStatus()){
			case DOWNLOADED:
			case DOWNLOADED_WITH_IPMODE_IPCONFIG:
				//pack already present: keep it
				break;
			default:
				throw new SwPackException(EngineStatus.ERROR);
			}
		}
	}

	private XmlPack createIntegratedSwPack(PackLoader loader) throws
	SwPackException {
		//create the sw pack and push it to the database
		try {
			return loader.createAndPushIntegratedPack();
		} catch (PackLoader.PackLoaderException|PackCreationException e) {
			// The underlying cause is dropped; only the pack name and status reach the caller.
			throw new SwPackException(loader.getPackFullName(), EngineStatus.CANNOT_POPULATE_PACK);
		}
	}

	private List<String> getIntegratedPacksFromMcuDb() {
		List<String> retList = new ArrayList<> ();
		// The system property, when set, takes precedence over the MxSystem database path.
		String dbPath = System.getProperty(CUBE_MX_MCU_DB_FOLDER_PROPERTY);
		if (dbPath==null) {
			dbPath = MxSystem.getDataBasePath();
		}
		File integratedPackFolder = Paths.get(dbPath, "mcu", "packs").toFile();
		if (integratedPackFolder.isDirectory()){
			String[] vpdscList = integratedPackFolder.list( new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					// Case-sensitive match, so a name ending in ".VPDSC" is not picked up.
					return name.endsWith(".vpdsc");
				}
			});
			for (String vpdsc : vpdscList) {
				// Absolute paths keep PackLoader independent of the working directory.
				retList.add(new File (integratedPackFolder, vpdsc).getAbsolutePath());
			}
		}
		return retList;
	}


	/**
	 * Method to get the ThirdParty Database installation path.
	 * @return path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Method which updates a specific Additional Software Pack.
	 *
	 * @param swPack  the software pack to be updated
	 * @return result False if the software pack does not exist in the db
	 *         or if the software pack is null, true otherwise
	 */
	public synchronized boolean updateSoftwarePack(XmlPack swPack){
		boolean result = false;
		// A null pack returns false without touching the database.
		if ( swPack != null){
			result = db.updateSoftwarePack(swPack);
		}
		return result;
	}

	/**
	 * Searches for a specific Additional Software Pack in the XML ThirdParty
	 * Database file.
	 *
	 * @param vendor SW Pack Vendor
	 * @param name SW Pack Name
	 * @param version SW Pack Version
	 * @return swPack the requested XmlSwPack.
	 */
	public XmlPack find(final String vendor, final String name,
			final String version) {
		return db.getSoftwarePack(vendor, name, version);
	}

	/**
	 * Creates a new Additional Software Pack. For a third party pack the
	 * pack directory is created as well.
	 *
	 * @param vendor SW Pack Vendor
	 * @param name SW Pack Name
	 * @param version SW Pack Version
	 * @param integrated true to create an integrated pack
	 * @param description "[drivers]" to create a driver pack
	 * @return newPack the new XmlSwPack.
	 */
	public XmlPack create(final String vendor, final String name,
			final String version, boolean integrated, String description) throws PackCreationException {
		XmlPack newPack = null;
		// The description check wins over the integrated flag. A driver pack is built from the
		// name only.
		if ( "[drivers]".equals(description)){
			newPack = new XmlDriverPack(name);
		} else if ( integrated){
			newPack = new XmlIntegratedPack(vendor, name,version );
		}
		else{
			// Nothing is pushed to the database here. On directory failure the new pack is
			// discarded and the exception is thrown.
			newPack = new XmlThirdPartyPack(vendor, name,version, dbFolder);
			if ( !createSwPackDirectory(vendor, name, version)){
				throw new PackCreationException();
			}
		}
		return newPack;
	}

	/**
	 * Marks a specific Additional Software Pack as no more downloaded and
	 * saves its new status in the database.
	 *
	 * @param swPack  the additional software pack
	 * @return the method status
	 */
	public boolean remove(final XmlPack swPack){
		boolean result = true;
		boolean updateDb = false;
		// DOWNLOADED becomes NOT_DOWNLOADED. DOWNLOADED_WITH_IPMODE_IPCONFIG becomes
		// MUST_BE_DOWNLOADED. Packs that are already not downloaded return true unchanged. Any
		// other status returns false and nothing is saved.
		final SoftwarePackStatus state = swPack.getStatus();
		switch (state){
		case DOWNLOADED :
			//remove packs that doesn't depend on other
			swPack.setStatus(SoftwarePackStatus.NOT_DOWNLOADED);
			updateDb = true;
			break;
		case DOWNLOADED_WITH_IPMODE_IPCONFIG:
			//if I remove a pack that depends on a downloaded one,
			//the chain will be correctly restored
			swPack.setStatus(SoftwarePackStatus.MUST_BE_DOWNLOADED);
			updateDb = true;
			break;
			//Pack already not downloaded
		case NOT_DOWNLOADED:
		case MUST_BE_DOWNLOADED:
			break;
		default:
			result = false;
			break;
		}

		//save on db only if the status of the pack will change
		if (updateDb){
			// Saved through addSoftwarePack, not updateSoftwarePack.
			push(swPack);
		}
		return result;
	}

	/**
	 * Removes from the ThirdParty Database XML file the additional
	 * software pack reference to the input parameters.
	 *
	 * @param vendor sw vendor
	 * @param name sw name
	 * @param version sw version
	 * @return result
	 */
	public boolean removeSoftwarePackFromDatabase(final String vendor,
			final String name, final String version) {
		boolean result = false;
		result = db.removeSwPackFromDb(vendor, name, version);
		//remove from the disk
		if ( result){
			removeDirectory(vendor, name, version);
		}
		return result;
	}

	/**
	 * Add the packs component.
	 * @param pack the SW pack
	 * @param offerList the list of offered component to add
	 * @param dependencyList the list of dependency to add
	 */
	public void addComponents(final XmlPack pack, final List<FilterComponent> offerList, final List<FilterComponent> dependencyList){
		// A null pack is ignored. A null list leaves that side of the Components at its default.
		if ( pack != null){
			final Components components = new Components(pack.getFullName());
			if ( offerList != null){
				components.setOfferComponents(offerList);
			}
			if ( dependencyList != null){
				components.setDependencyComponents(dependencyList);
			}
			pack.addComponents(components);
		}
	}

	/**
	 * This method consents to set the status of an additional software to
	 * MUST_BE_DOWNLOADED. It updates the ThirdPartyDatabase file with the
	 * new flag set.
	 *
	 * @param swPack Additional Software Pack which has to be downloaded
	 */
	public void setDownloadRequired(final XmlPack swPack){
		if (swPack != null){
			swPack.setStatus(SoftwarePackStatus.MUST_BE_DOWNLOADED);
			// The status is changed on the object even if the database update returns false.
			db.updateSoftwarePack(swPack);
		}
	}

	/**
	 * Push this pack to the database.
	 * @param swPack the pack to push
	 * @return the database result, false if the pack is null
	 */
	public boolean push( XmlPack swPack){
		boolean result = false;
		if ( swPack != null){
			result = db.addSoftwarePack(swPack);
		}
		return result;
	}

	/**
	 * Update the pack in the database.
	 * @param swPack the pack to update
	 * @return the database result
	 */
	public boolean update( XmlPack swPack){
		return db.updateSoftwarePack(swPack);
	}

	/**
	 * Push the input pack to the database
	 * @param pack the pack to add
	 */
	public void add(final XmlPack pack) {
		db.addSoftwarePack(pack);
	}

	/**
	 * Gets the List of additional Sw packs.
	 *
	 * @return List of Additional Sw packs
	 */
	public List<XmlThirdPartyPack> getThirdPartySoftwarePacks() {
		// Returns a new list each time, so adding or removing entries does not alter the
		// database's list; the packs themselves are shared.
		final List<XmlThirdPartyPack> swPackList = new ArrayList<XmlThirdPartyPack>();
		swPackList.addAll(db.getThirdPartySoftwarePacks());
		return swPackList;
	}

	/**
	 * Gets the List of integrated Sw packs.
	 *
	 * @return List of integrated Sw packs
	 */
	public List<XmlIntegratedPack> getIntegratedSoftwarePacks() {
		final List<XmlIntegratedPack> swPackList = new ArrayList<XmlIntegratedPack>();
		swPackList.addAll(db.getIntegratedSoftwarePacks());
		return swPackList;
	}

	/**
	 * Gets the List of all Sw packs.
	 *
	 * @return List of all Sw packs
	 */
	public List<XmlPack> getAllSoftwarePacks() {
		final List<XmlPack> packList = new ArrayList<>();
		packList.addAll(db.getAllSoftwarePacks());
		return packList;
	}

	/**
	 * Removes the input directory from the disk.
	 * It considers vendor, SW pack name and version.
	 *
	 * @param vendor  the vendor related to the SW Pack
	 * @param name  the SW Pack name
	 * @param version  the SW Pack version
	 */
	public void removeDirectory(final String vendor, final String name, final String version) {
		//delete the tree until the vendor folder.
		//If this folder has no more sub directory it will be deleted
		final File vendorFolder =  Paths.get(path, vendor).toFile();
		// Removing ST/Pack/1.0.0 deletes 1.0.0, then Pack if it is now empty, then ST if it is now
		// empty.
		if (vendorFolder.exists()){
			final File nameFolder =  new File(vendorFolder,name);
			//check the name folder
			if (nameFolder.exists()){
				final File versionFolder = new File(nameFolder,version);
				if (versionFolder.exists()){
					FileUtils.deleteQuietly(versionFolder);
				}
				//after we deleted the version folder, if the name folder is empty we delete it
				if (nameFolder.listFiles().length==0){
					FileUtils.deleteQuietly(nameFolder);
				}
			}
			//after the delete of the name folder, if the vendor folder is empty we delete it
			if (vendorFolder.listFiles().length==0){
				FileUtils.deleteQuietly(vendorFolder);
			}
		}
	}

	/**
	 * Creates the ThirdParty Database directory.
	 * @param dirPath the database path
	 * @return result
	 */
	private boolean createDbDirectory(final String dirPath) {
		// Returns false only when mkdirs throws a SecurityException; an existing directory returns
		// true.
		boolean result = true;
		final File theDir = new File(dirPath);
		if ( !theDir.exists()) {
			result = false;
			try{
				theDir.mkdirs();
				result = true;
			} catch(final SecurityException se){
				LOGGER.error(se.getMessage());
			}
		}
		return result;
	}

	/**
	 * Create if not yet exist the directory of the pack.
	 * @param vendor the pack vendor
	 * @param name the pack name
	 * @param version the pack version
	 * @return true on success
	 */
	public boolean createSwPackDirectory(String vendor, String name,
			String version) {

		// Layout is <path>/<vendor>/<name>/<version>. An existing directory counts as success.
		File targetFile = Paths.get(path, vendor, name, version)
				.toFile();

		boolean result;
		try{
			if (!targetFile.exists()) {
				result = targetFile.mkdirs();
			} else
				result = true;
		} catch(final SecurityException se){
			result = false;
		}
		return result;
	}
}
