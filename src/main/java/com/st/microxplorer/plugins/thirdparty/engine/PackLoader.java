package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.requirements.Language;
import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.ipmodeconfigmanager.xml.MxPackages;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.thirdparty.ThirdPartyApiDb;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class responsible for loading (and installing) third party packs.
 */
public class PackLoader {

  /**
   * Failure kinds a loader can report; detail is the text that PackLoaderException.toString shows
   * after the target.
   */
  public static enum PackLoaderExceptionType {

    PACK_CREATION("Pack cannot be created"),
    COMPONENT_ADD("Cannot add component to pack"),
    VIRTUAL_COMPONENT_ADD("Cannot add virtual component to pack"),
    INVALID_IP_MODE("Invalid IP mode file"),
    INVALID_IP_CONFIG("Invalid IP config file"),
    DB_PUSH("Pack cannot be pushed in database"),
    PDSC_READ("Cannot read PDSC file"),
    PDSC_NOT_IN_FOLDER("Cannot find a PDSC in the folder"),
    INVALID_PDSC_NAME("Invalid PDSC name"),
    VERSION_NOT_SUPPORTED("PDSC version is not supported");

    /** Exception details. */
    public final String detail;

    private PackLoaderExceptionType(String detail) {
      this.detail = detail;
    }
  }

  /**
   * No message is passed to Exception, so getMessage() returns null; toString gives "target:
   * detail" instead.
   */
  public static class PackLoaderException extends Exception {

    /**
     * Holds the pack full name, the folder name or the PDSC file name, depending on which
     * constructor and call site raised it.
     */
    public final String target;
    public final PackLoaderExceptionType type;

    public PackLoaderException(PackLoader loader, PackLoaderExceptionType type) {
      this(loader.getPackFullName(), type);
    }

    public PackLoaderException(String target, PackLoaderExceptionType type) {
      this.target = target;
      this.type = type;
    }

    @Override
    public String toString() {
      return target + ": " + type.detail;
    }
  }

  private static final Logger LOGGER = LogManager.getLogger(PackLoader.class);

  private static final String CUBEMX_COMPONENT_VENDOR = "STMicroelectronics";
  private static final String CUBEMX_COMPONENT_CLASS = "CubeMX";
  private static final String CUBEMX_COMPONENT_GROUP = "thirdparty";
  private static final String CUBEMX_COMPONENT_VERSION = "4.0";

  private static final String PDSC_EXTENSION = "pdsc";

  /**
   * Shared by every loader and built on first use by getCubeMxComponent; read it only through that
   * method.
   */
  private static Component cubeMxComponent;

  /** PDSC file. */
  private final PdscPackages pdscPackage;

  /** Database API. */
  private final ThirdPartyApiDb db;

  /** Repository folder. */
  private final File repoFolder;

  /** Full name of the pack to load. */
  private final String packFullName;

  /** Vendor name. */
  private String vendor;

  /** Name of the pack to load. */
  private String name;

  /** Latest release for the pack to load. */
  private Release latestRelease;

  /** Version of the pack to load. */
  private String version;

  /** Pack to be created. */
  private XmlPack pack;

  /** Indicates if the pack has Cubemx IP Modes/Configs. */
  private boolean hasCubeMxFiles = false;

  /** Indicates if the compatibility file of the pack is available. */
  private boolean hasCompatibilityFile = false;

  /** Indicates if Cubemx files must be generated from the PDSC. */
  private boolean generateCubeMxFiles = true;

  /** Components list found in the PDSC. */
  private List<Component> components;

  /** Virtual Component to retrieve the IP Mode/Config file. */
  private Component virtualCubeMxComponent;

  /** Indicates if the pack has been created. */
  private boolean created = false;

  /** Manages the conditions. */
  private final ConditionMgr conditionManager = new ConditionMgr();

  /** Manages the taxonomy. */
  private final TaxonomyMgr taxonomyManager = new TaxonomyMgr();

  /**
   * Creates a loader for the given PDSC package.
   * @param pdscPackage PDSC package
   * @param pdscFile PDSC file
   * @param db Database API
   */
  private PackLoader(PdscPackages pdscPackage, File pdscFile, ThirdPartyApiDb db) {

    // Parameters
    this.pdscPackage = pdscPackage;
    this.db = db;
    // The folder of the PDSC file is taken as the pack repository. createFromFolder passes an
    // absolute path, so on that route a parent always exists.
    this.repoFolder = pdscFile.getParentFile();

    // Read values from pack
    this.vendor = pdscPackage.getPackVendor();
    this.name = pdscPackage.getPackName();
    this.latestRelease = pdscPackage.getLatestRelease();
    this.version = pdscPackage.getLatestReleaseVersion();
    // Built from the latest release version only, so older releases listed in the PDSC are never
    // loaded.
    this.packFullName = XmlPack.createFullName(vendor, name, version);

    // Find the pack in the DB
    pack = db.find(vendor, name, version);
    if ((pack == null) && LOGGER.isDebugEnabled()) {
      LOGGER.debug("Pack not found in database: " + packFullName);
    }
  }

  /**
   * Gets the pack.
   * @return Pack
   */
  public XmlPack getPack() {
    return pack;
  }

  /**
   * Gets the pack full name.
   * @return Pack full name
   */
  public String getPackFullName() {
    return packFullName;
  }

  /**
   * Creates the pack from the PDSC file.
   * @param integrated Indicates if the pack is integrated
   * @return Created pack
   * @throws PackCreationException
   */
  private XmlPack create(boolean integrated)
      throws ThirdPartyApiDb.PackCreationException {

    String packDescription = pdscPackage.getPackDescription();
    // Callers cast the result by the integrated flag, so the database must return the matching
    // pack type or the cast throws ClassCastException.
    XmlPack newPack = db.create(vendor, name, version, integrated, packDescription);

    // Fill the pack with the main description for the pack include into the
    // pdsc (name, vendor, description ...)
    newPack.setPackDescription(packDescription);

    newPack.setKeyWords(pdscPackage.getKeywordList());
    newPack.setApis(pdscPackage.getApiList());

    newPack.setConditions(pdscPackage.getConditionList());
    loadRestrictions(newPack);

    String license = pdscPackage.getPackLicense();
    // An empty license string leaves the pack's license unset.
    if (!license.isEmpty()) {
      newPack.setLicense(license);
    }

    String deprecationDate = latestRelease.getDeprecated();
    // The replacement is looked at only for a deprecated release.
    if (!deprecationDate.isEmpty()) {
      newPack.setDeprecationDate(deprecationDate);
      String replacement = latestRelease.getReplacement();
      if (!replacement.isEmpty()) {
        newPack.setReplacement(replacement);
      }
    }

    // Must run before complete(), which feeds offered components into the condition manager.
    initializeManagers(conditionManager, taxonomyManager);

    // Components must be set here before checkAndGenerateCubeMxFiles and buildOfferComponents
    // iterate over them.
    components = pdscPackage.getComponentList(true);

    return newPack;
  }

  /**
   * Loads the restrictions for the given pack.
   * @param newPack Pack
   */
  private void loadRestrictions(XmlPack newPack) {

    // -- Package vendor --
    newPack.setPackRestriction(pdscPackage.getPackDvendor(), pdscPackage.getPackDname(),
        pdscPackage.getPackDcore(), pdscPackage.getPackTcompiler());

    // -- External packages --
    for (com.st.components.pdscmanager.xml.requirements.Package externalPack : pdscPackage
        .getRequiredPackagesList()) {
      newPack.addRequiredPack(externalPack.getVendor(), externalPack.getName(),
          externalPack.getMininumVersion(), externalPack.getMaxinumVersion());
    }

    // -- Dependent languages --
    for (Language language : pdscPackage.getRequiredLanguagesList()) {
      newPack.addRequiredLanguage(language.getName(), language.getVersion());
    }

    // -- Dependent compilers --
    for (com.st.components.pdscmanager.xml.requirements.Compiler compiler : pdscPackage
        .getRequiredCompilersList()) {
      newPack.addRequiredCompiler(compiler.getName(), compiler.getMininumVersion(),
          compiler.getMaxinumVersion());
    }
  }

  /**
   * Completes the pack with components.
   * @param newPack Pack
   * @param conditionManager Condition Manager
   * @param taxonomyManager Taxonomy Manager
   */
  private void complete(XmlPack newPack, ConditionMgr conditionManager,
      TaxonomyMgr taxonomyManager) {

    // Offered components must be registered before dependencies are generated, modeled and
    // computed, and the filtered lists are read only after that.
    buildOfferComponents(conditionManager);

    conditionManager.genDependencies();
    conditionManager.genDepencenciesModel();
    conditionManager.computeDependencies();
    db.addComponents(newPack, conditionManager.getOfferedFilterComponentList(),
        conditionManager.getRequiredFilterComponentList());
  }

  /**
   * Creates and stores a third party pack; created becomes true only after a successful push, and
   * install() relies on that flag.
   */
  public XmlThirdPartyPack createAndPushThirdPartyPack()
      throws PackLoaderException {

    try {
      XmlThirdPartyPack newPack = (XmlThirdPartyPack) create(false);

      // Check Cube MX file for offered IP with cube set the default
      // generation status
      MxPackages mxPackage = new MxPackages(vendor, name, version,
          conditionManager, taxonomyManager, repoFolder.toString());
      mxPackage.setIpModesFileName(newPack.getIpMode());
      mxPackage.setIpConfigsFileName(newPack.getIpConfig());

      // Runs before complete(). It fills mxPackage with the non-CubeMX components and may clear
      // generateCubeMxFiles.
      checkAndGenerateCubeMxFiles(mxPackage);

      complete(newPack, conditionManager, taxonomyManager);

      // Set status to download if there is no cubemx to be generated
      if (!generateCubeMxFiles) {
        db.setDownloadRequired(newPack);
      }

      // Push into database
      if (!db.push(newPack)) {
        throw new PackLoaderException(this, PackLoaderExceptionType.DB_PUSH);
      }

      created = true;
      return newPack;

    } catch (ThirdPartyApiDb.PackCreationException e) {
      throw new PackLoaderException(this, PackLoaderExceptionType.PACK_CREATION);
    }
  }

  /**
   * Unlike the third party variant, this skips every CubeMX check and lets PackCreationException
   * propagate unwrapped.
   */
  public XmlIntegratedPack createAndPushIntegratedPack()
      throws ThirdPartyApiDb.PackCreationException, PackLoaderException {

    // Create the pack
    XmlIntegratedPack newPack = (XmlIntegratedPack) create(true);

    // Complete the pack
    complete(newPack, conditionManager, taxonomyManager);

    newPack.setStatus(SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG);

    // Push the pack into database
    if (!db.push(newPack)) {
      throw new PackLoaderException(this, PackLoaderExceptionType.DB_PUSH);
    }

    return newPack;
  }

  /**
   * Installs the given pack, that has already been created. The IP config and modes files are
   * retrieved from the repository path.
   * @param newPack Pack to be installed
   * @param repoPath Path of the software pack in the repository
   * @param unknownPack Indicates if the pack is unknown by the DB
   * @throws PackLoaderException
   */
  public void install(XmlThirdPartyPack newPack, String repoPath, boolean unknownPack)
      throws PackLoaderException {

    // Fill in missing fields if the pack was not created by this loader
    if (!created) {
      newPack.setApis(pdscPackage.getApiList());
    }

    // Create software package directory
    db.createSwPackDirectory(vendor, name, version);

    // Check and extract CubeMX files
    initializeManagers(conditionManager, taxonomyManager);
    MxPackages mxPackage = new MxPackages(vendor, name, version, conditionManager, taxonomyManager,
        repoPath);
    mxPackage.setIpModesFileName(newPack.getIpMode());
    mxPackage.setIpConfigsFileName(newPack.getIpConfig());
    components = pdscPackage.getComponentList(true);

    // Reset so a value left from an earlier call does not mark the pack as having CubeMX files.
    hasCubeMxFiles = false;

    try {

      boolean hasIpMode = checkCubeMxFiles(mxPackage, newPack, unknownPack);
      // Files are generated whether or not a valid IP mode was found.
      generateCubeMxFiles(mxPackage);
      if (hasIpMode) {
        newPack.setStatus(SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG);
      } else {
        newPack.setStatus(SoftwarePackStatus.DOWNLOADED);
      }

      newPack.setCompatibilityFile(hasCompatibilityFile);

    } catch (PackLoaderException e) {
      if ((e.type == PackLoaderExceptionType.INVALID_IP_MODE)
          || (e.type == PackLoaderExceptionType.INVALID_IP_CONFIG)) {
        newPack.setStatus(SoftwarePackStatus.ERROR);
        if (unknownPack) {
          throw e;
        }
      }

    } finally {

      // Update the new pack into XML file and database
      db.update(newPack);
    }
  }

  /**
   * Initializes the given managers.
   * @param conditionManager Condition Manager
   * @param taxonomyManager Taxonomy Manager
   */
  private void initializeManagers(ConditionMgr conditionManager, TaxonomyMgr taxonomyManager) {

    conditionManager.initLists(pdscPackage.getConditionList());
    taxonomyManager.initLists(pdscPackage.getTaxonomyDescriptionList());
  }

  /**
   * Checks if some CubeMX files must be generated, and adds components to the CubeMX package.
   * @param mxPackage CubeMX package
   * @throws PackLoaderException
   */
  private void checkAndGenerateCubeMxFiles(MxPackages mxPackage) throws PackLoaderException {

    // Add the components
    for (Component component : components) {

      // A component matching the CubeMX component is not added; its presence alone disables
      // generation.
      if (getCubeMxComponent().isMatching(component)) {
        generateCubeMxFiles = false;

      } else {

        if (!mxPackage.addComponent(component)) {
          throw new PackLoaderException(this, PackLoaderExceptionType.COMPONENT_ADD);
        }
      }
    }

    // If the CubeMX files are implemented in the pdsc, we don't generate
    List<String> keywords = pdscPackage.getKeywordList();
    if (generateCubeMxFiles) {
      // This keyword also means the pack provides its own CubeMX files.
      if (keywords.contains("IMPLEMENTED_WITH_STM32CUBEMX")) {
        generateCubeMxFiles = false;
      }
    }

    // Generate the files if necessary
    if (generateCubeMxFiles) {
      generateCubeMxFiles(mxPackage);
    }
  }

  /**
   * Add offered cubemx components from the pack.
   * @param conditionManager Condition Manager
   */
  private void buildOfferComponents(ConditionMgr conditionManager) {

    // Add offered components
    for (Component component : components) {

      // The CubeMX component is never offered as a regular component.
      if (!getCubeMxComponent().isMatching(component)) {

        conditionManager.addOfferedComponent(component);
        conditionManager.addComponentReference(component);
      }
    }
  }

  /**
   * Checks if the pack has CubeMX modes and configs, and add components to the CubeMX package.
   * @param mxPackage CubeMX package
   * @param newPack Pack to be installed
   * @param unknownPack Indicates if the pack is unknown by the DB
   * @return {@code true} if valid IP mode and config files were found; {@code false} otherwise
   * @throws PackLoaderException
   */
  private boolean checkCubeMxFiles(MxPackages mxPackage, XmlThirdPartyPack newPack,
      boolean unknownPack) throws PackLoaderException {

    boolean hasIpMode = false;

    // Check if the pack has CubeMX files
    List<String> keywords = pdscPackage.getKeywordList();
    // A virtual component with the conventional file names is added; a real CubeMX component met
    // in the loop below replaces it.
    if (keywords.contains("IMPLEMENTED_WITH_STM32CUBEMX")) {
      hasCubeMxFiles = true;
      addVirtualCubeMxComponent();
    }

    // Check if the pack has the CubeMX migration capability
    if (keywords.contains("CUBEMX_MIGRATION_CAPABILITY")) {
      hasCompatibilityFile = findCompatibilityFile();
    }

    // Add components to the CubeMX Package (except CubeMX component)
    for (Component component : components) {
      if (getCubeMxComponent().isMatching(component)) {
        hasCubeMxFiles = true;
        virtualCubeMxComponent = component;
        hasCompatibilityFile = findCompatibilityFile();

      } else {
        // Reported as VIRTUAL_COMPONENT_ADD here, whereas the same failure in
        // checkAndGenerateCubeMxFiles is COMPONENT_ADD.
        if (!mxPackage.addComponent(component)) {
          throw new PackLoaderException(this, PackLoaderExceptionType.VIRTUAL_COMPONENT_ADD);
        }
      }
    }

    if (hasCubeMxFiles) {
      // IP files are validated only when the pack declares CubeMX files; otherwise the result
      // stays false.
      hasIpMode = checkIpModeConfigFiles(mxPackage, unknownPack);
    }

    return hasIpMode;
  }

  /**
   * Checks the IP mode and IP config files for the pack.
   * @param mxPackage CubeMX package
   * @param unknownPack Indicates if the pack is unknown by the DB
   * @return {@code true} if there is a valid IP mode; {@code false} otherwise
   * @throws PackLoaderException
   */
  private boolean checkIpModeConfigFiles(MxPackages mxPackage, boolean unknownPack)
      throws PackLoaderException {

    boolean validIpMode = false;
    // When no mode/config names are found, false is returned without any error.
    boolean found = mxPackage.getIpModeConfigNamesFromPdsc(repoFolder.getPath(),
        virtualCubeMxComponent);

    // Extract and check mode and config
    if (found) {

      // Mode errors are checked first; config errors are looked at only when the mode file is free
      // of schema errors.
      if (displaySchemaErrors(mxPackage.getModeSchemaErrorList(), "IP mode", unknownPack)) {
        throw new PackLoaderException(this, PackLoaderExceptionType.INVALID_IP_MODE);
      }

      if (displaySchemaErrors(mxPackage.getConfigSchemaErrorList(), "IP config", unknownPack)) {
        throw new PackLoaderException(this, PackLoaderExceptionType.INVALID_IP_CONFIG);
      }

      validIpMode = true;
    }

    return validIpMode;
  }

  /**
   * Finds the compatibility file in the CubeMX folder of the pack.
   * @return {@code true} if the compatibility file has been found; {@code false} otherwise
   */
  private boolean findCompatibilityFile() {

    // Looks for <repoFolder>/CubeMX/compatibility.xml; a directory with that name does not count.
    File compatibilityFile = Paths.get(repoFolder.getAbsolutePath(), "CubeMX/", "compatibility.xml")
        .toFile();
    return (compatibilityFile.exists() && compatibilityFile.isFile());
  }

  /**
   * Creates a virtual CubeMX component.
   */
  private void addVirtualCubeMxComponent() {

    hasCubeMxFiles = true;

    // Create the Virtual component
    virtualCubeMxComponent = new Component(CUBEMX_COMPONENT_CLASS, CUBEMX_COMPONENT_GROUP,
        CUBEMX_COMPONENT_VERSION);
    virtualCubeMxComponent.setCVendor(CUBEMX_COMPONENT_VENDOR);

    // Add the Mode and config files to the component
    LibraryFile ipMode = new LibraryFile("CubeMX/" + vendor + "." + name + "." + version
        + "_Modes.xml", "other");
    ipMode.setFileAttr("config");

    LibraryFile ipConfig = new LibraryFile("CubeMX/" + vendor + "." + name + "." + version
        + "_Configs.xml", "other");
    ipConfig.setFileAttr("config");

    List<LibraryFile> listFiles = new ArrayList<>();
    listFiles.add(ipMode);
    listFiles.add(ipConfig);

    virtualCubeMxComponent.setFilesList(listFiles);
  }

  /**
   * Generates CubeMX files.
   * @param mxPackage CubeMX package
   */
  private void generateCubeMxFiles(MxPackages mxPackage) {

    // Order kept as reference condition, then IP configs, then IP modes.
    mxPackage.generateReferenceCondition();
    mxPackage.generateIpConfigs();
    mxPackage.generateIpModes();
  }

  /**
   * Check for schema errors and display them if needed.
   * @param schemaErrorList Schema error list
   * @param file File name
   * @param unknownPack Indicates if the pack is unknown by the DB
   * @return {@code true} if there are schema errors; {@code false} otherwise
   */
  private boolean displaySchemaErrors(List<String> schemaErrorList, final String file,
      boolean unknownPack) {

    boolean errorFound = false;

    // An empty list returns false and shows nothing.
    if (!schemaErrorList.isEmpty()) {

      // The log entry and dialog are given only for unknown packs; for known packs errors are
      // still reported through the return value.
      if (unknownPack) {

        LOGGER.error(file + " error list : " + schemaErrorList);

        final StringBuilder message = new StringBuilder();
        for (String s : schemaErrorList) {
          message.append(s);
          message.append("\n");
        }
        // "And more..." is appended after all entries once the list holds 9 or more of them.
        if ((schemaErrorList.size() >= 9)) {
          message.append("And more...\n");
        }
        message.append("\n\nPlease update your " + file
            + " file, remove the CMSIS-Pack and reinstall it\n");

        // The dialog is posted to the Swing event thread because this may run on a worker thread;
        // message and file are final so the Runnable can capture them.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), message, file,
                JOptionPane.ERROR_MESSAGE);
          }
        });
      }

      errorFound = true;
    }

    return errorFound;
  }

  /**
   * Tries to create a PackLoader from a folder, and (if found) from a PDSC file from this folder.
   * @param folderName Folder name to solve PDSC files
   * @param db Database API
   * @return a PackLoader from the PDSC file from the folder.
   * @throws PackLoaderException
   */
  public static PackLoader createFromFolder(String folderName, ThirdPartyApiDb db)
      throws PackLoaderException {

    // Search for ONE PdSc package file
    String pdscFileName = findPdscFileName(folderName);
    // Empty means the folder held zero or several PDSC files, or could not be listed.
    if (pdscFileName.isEmpty()) {
      throw new PackLoaderException(folderName, PackLoaderExceptionType.PDSC_NOT_IN_FOLDER);
    }

    // Perform some checks on the name of the package
    if (!isValidPdscName(pdscFileName)) {
      // The name is checked before the file is parsed.
      throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.INVALID_PDSC_NAME);
    }

    return createFromFile(pdscFileName, db);
  }

  /**
   * Tries to create a PackLoader from a PDSC file.
   * @param pdscFileName Name of the PDSC file to analyse
   * @param db Database API
   * @return a PackLoader from the PDSC file
   * @throws PackLoaderException
   */
  public static PackLoader createFromFile(String pdscFileName, ThirdPartyApiDb db)
      throws PackLoaderException {

    PdscPackages pdscPackage = loadFile(pdscFileName);
    return new PackLoader(pdscPackage, new File(pdscFileName), db);
  }

  /**
   * Loads a PDSC file.
   * @param pdscFileName PDSC file to read
   * @return PDSC package
   * @throws PackLoaderException
   */
  private static PdscPackages loadFile(String pdscFileName) throws PackLoaderException {

    PdscPackages pdscPackage = new PdscPackages();

    if (!pdscPackage.readFile(pdscFileName, 0)) {
      throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.PDSC_READ);
    }

    // Check that we support this version of the PDSC file
    if (!pdscPackage.isSchemaVersionSupported()) {
      throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.VERSION_NOT_SUPPORTED);
    }

    return pdscPackage;
  }

  /**
   * Finds the PDSC file name from a folder.
   * @param thirdPartyPath Folder name to solve PDSC files
   * @return the name of the PDSC file found from the folder; empty string if there is not
   * exactly one PDSC file in the folder
   */
  private static String findPdscFileName(String thirdPartyPath) {

    String pdscFileName = "";

    // Search for ONE PdSc package file
    File[] pdscFileList = new File(thirdPartyPath).listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        // The suffix match is case-sensitive, so ".PDSC" files are ignored.
        return file.isFile() && file.getName().endsWith("." + PDSC_EXTENSION);
      }
    });

    // listFiles returns null when the path is not a directory or cannot be read.
    if ((pdscFileList != null) && (pdscFileList.length == 1)) {
      pdscFileName = pdscFileList[0].getAbsolutePath();
    }

    return pdscFileName;
  }

  /**
   * Checks if the PDSC file has a valid name.
   * @param filename Name to be checked
   * @return {@code true} if the PDSC file has a valid name; {@code false} otherwise
   */
  private static boolean isValidPdscName(String filename) {

    boolean valid = false;

    // Parse the name to get the file name (in case the file is provided as
    // absolute path, In this case, the pdsc file is in a folder.)
    String localFilename = new File(filename).getName();

    // "V.N.pdsc" gives basename "V.N", split into 2 parts, so it is valid; "N.pdsc" gives 1 part
    // and a name without a dot is invalid too.
    int lastDot = localFilename.lastIndexOf('.');
    if (lastDot > -1) {

      String basename = localFilename.substring(0, lastDot);
      String[] parsedBasename = basename.split("\\.", 2);

      valid = (parsedBasename.length == 2);
    }

    return valid;
  }

  /**
   * Gets the CubeMX component.
   * @return CubeMX component
   */
  private static Component getCubeMxComponent() {

    // Built lazily on first call and then shared by all loaders.
    if (cubeMxComponent == null) {
      cubeMxComponent = new Component(CUBEMX_COMPONENT_CLASS, CUBEMX_COMPONENT_GROUP,
          CUBEMX_COMPONENT_VERSION);
      cubeMxComponent.setCVendor(CUBEMX_COMPONENT_VENDOR);
    }

    return cubeMxComponent;
  }
}
