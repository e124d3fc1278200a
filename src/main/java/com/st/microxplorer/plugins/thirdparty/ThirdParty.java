/*
 * Manages the software packs used by the current MCU project, acting as a host plugin that has no
 * visible component of its own. The host sends integer-coded requests to getSpecificTask, which
 * passes them to a pack request processor, the pack dialog, the integrity check or change
 * processing. Project lifecycle property events (new, load, MCU load, change, CMSIS pack load,
 * close, populate end) rebuild the model manager, refill packMap from the engine, and drop the
 * lazily built IP, download and MCU helper managers so they are rebuilt for the next MCU. Adding
 * and removing packs, and the new, change and close project handlers, run while holding the static
 * threadLock. An engine integrity check runs at construction and on new or loaded projects; its
 * success flag decides whether a project's packs are loaded and is passed to the dialog.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.cli.ThirdPartyCli;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.IntegrityCheckThread;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyWindow;
import com.st.microxplorer.plugins.thirdparty.model.EmptyThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.model.EmptyThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManagerFactory;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.stobjects.STCursor;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * Every PluginView hook other than getSpecificTask, generatePdfReport, importConfig and exit is a
 * constant or a no-op, so the plugin's behaviour comes from task requests and property events.
 */
public class ThirdParty extends PluginView implements PropertyChangeListener {

	/**
	 * OPEN_AND_INIT makes the next opening reload packMap from the engine and refresh the model
	 * before the dialog is shown, while OPEN shows the dialog on the model as it is; new and
	 * loaded projects go back to OPEN_AND_INIT, and the first opening or a populate end switches
	 * to OPEN.
	 */
	private enum ThirdPartyUiOpeningMode {
		OPEN,
		OPEN_AND_INIT;
	}

	/**
	 * Public static monitor, so one lock is shared by every instance and by any other code that
	 * synchronizes on it; held around add, remove and forced remove tasks and the new, change and
	 * close project handlers.
	 */
	public static final Object threadLock = new Object();

	private static final Logger LOGGER = Logger.getLogger(ThirdParty.class);

	private static final boolean DEBUG_ACTION_ENABLED = false;
	
	private static final String ITEM_MENU_TEST_INTEGRITY = "Check integrity ...";

	private static final String EXCEPTION_CAUGHT = "Exception caught";

	
	/**
	 * Keyed by each pack's full name; updatePackMap replaces the contents with the engine's pack
	 * list, populatePack adds newly populated packs, and the map is handed to the request
	 * processor for add and remove requests.
	 */
	private Map<String, XmlPack> packMap = new HashMap<>();
	/**
	 * Shared by the engine, the request processor, the IP and download managers and the
	 * compatibility queries; the integrity check uses its own updater instead.
	 */
	private final AbstractThirdPartyUpdaterManager updater;

	private final AbstractThirdPartyUpdaterManager integrityCheckUpdater;
	private ThirdPartyUI ui;
	private ThirdPartyWindow dialog;
	private ThirdPartyModelManager modelManager;
	
	/**
	 * These three helpers are created on first use by their getters and set back to null by the
	 * reset methods, so the next getter builds a fresh one bound to the MCU current at that
	 * moment.
	 */
	private ThirdPartyIpManagerInterface thirdPartyIpManager;
	private ThirdPartyDownloadManagerInterface thirdPartyDownloadManager;
	private ThirdPartyMcuManagerInterface thirdPartyMcuManager;
	

	private final Engine engine;
	/**
	 * Set only while processThirdParty updates packs and fires MCU add or remove events, so
	 * propertyChange drops every event arriving in that window, including ones this class fires
	 * itself.
	 */
	private boolean ipSetOnProgress=false;
	/**
	 * Cache filled by getCurrentMcu from MxSystem and cleared on new, loaded and closed projects.
	 */
	private Mcu currentMCU=null;
	private final MxSystem mxSystem;
	private ThirdPartyUiOpeningMode uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
	private static String runningTool;

	
	final PackPreferences packPreferences;
	
	/**
	 * Becomes true once a model has been built during MCU load; cleared on new or loaded projects
	 * so a CMSIS pack load event can build the model when MCU load did not.
	 */
	private boolean modelFilled=false;
	/** Written by the check's callback, on the check thread when the check runs in one. */
	private volatile boolean integrityCheckCompleted = false;
	/**
	 * create the third party pack manager activator
	 */
	public ThirdParty() {

		// Starts with the empty model manager so modelManager is never null before the first
		// createModel.
		setPackManager(null);

		mxSystem = MxSystem.getMxSystem();
		mxSystem.addPropertyChangeListener(this);

		packPreferences = PackPreferences.getInstance();
		updater = new ThirdPartyUpdaterManager();
		integrityCheckUpdater = new ThirdPartyUpdaterWithRetryManager();

		// Registering on the engine is what delivers its "endPopulateThread" events to
		// propertyChange.
		engine = Engine.create(updater);
		engine.addPropertyChangeListener(this);
		
		// Runs on a separate thread when the integrity updater allows it, so the completion flag
		// may still be false when construction ends.
		checkIntegrity();
	}

	
	/**
	 * alternate constructor for testing
	 * @param dbFolder an alternate non-default DB folder for facilitating testing in a specific environment
	 * @param updater an updater to be injected 
	 */
	ThirdParty(File dbFolder, AbstractThirdPartyUpdaterManager updater, AbstractThirdPartyUpdaterManager integrityCheckUpdater) {
		setPackManager(null);

		mxSystem = MxSystem.getMxSystem();
		mxSystem.addPropertyChangeListener(this);

		packPreferences = PackPreferences.getInstance();
		this.updater = updater;
		this.integrityCheckUpdater = integrityCheckUpdater;
		// Same setup as the default constructor, but the engine uses the given folder and both
		// updaters are supplied by the caller.
		engine = Engine.create(dbFolder.getAbsolutePath(), updater);
		engine.addPropertyChangeListener(this);
		
		checkIntegrity();
	}

	
	/**
	 * set the model manager of the view
	 * @param packManager the new model manager to set
	 */
	public void setPackManager(ThirdPartyModelManager packManager) {

		// A null argument selects the empty singleton manager, which getThirdPartyIpManager later
		// recognises by type to avoid building a real IP manager.
		if (packManager == null)
			modelManager = EmptyThirdPartyModelManager.getInstance();
		else
			modelManager = packManager;
	}
	
	
	public static String getRunningTool() {
		if (runningTool == null) {
			// Worked out on the first call and kept in a static field, so later calls return the
			// same name for the rest of the run.
			runningTool = MainPanel.isIdeMode() ? "STM32CubeIDE" : "STM32CubeMX";
		}
		return runningTool;
	}
	
	
	private ThirdPartyPackRequestProcessorInterface getThirdPartyPackRequestProcessor() {

		// Falls back to the shared empty processor when there is no updater.
		if (updater == null) {
			LOGGER.warn("Use empty pack request processor");
			return EmptyThirdPartyPackRequestProcessor.getInstance();
		}

		// A new processor is built on each call, so it always works on whichever model manager is
		// current at that moment.
		return new ThirdPartyPackRequestProcessor(updater, modelManager, engine);
	}

	
	private ThirdPartyIpManagerInterface getThirdPartyIpManager() {

		if (thirdPartyIpManager == null) {
			// While the model manager is an empty one, the empty IP manager is returned without
			// being cached, so the first call after createModel builds and caches a real manager.
			if (updater == null || modelManager instanceof EmptyThirdPartyModelManager || modelManager instanceof EmptyThirdPartyModel) {
				LOGGER.warn("Use empty third party IP manager");
				return EmptyThirdPartyIpManager.getInstance();
			}
			
			// Bound to the MCU current at creation; resetThirdPartyIpManager must be called when
			// the MCU changes.
			thirdPartyIpManager = new ThirdPartyIpManager(getCurrentMcu(), updater, modelManager);
		}
		return thirdPartyIpManager;
	}
		

	private void resetThirdPartyIpManager() {
		thirdPartyIpManager = null;
	}
	
	
	private ThirdPartyDownloadManagerInterface getThirdPartyDownloadManager() {

		if (thirdPartyDownloadManager == null) {
			thirdPartyDownloadManager = new ThirdPartyDownloadManager(updater);
		}
		return thirdPartyDownloadManager;
	}
		

	private void resetThirdPartyDownloadManager() {
		thirdPartyDownloadManager = null;
	}
	
	
	private ThirdPartyMcuManagerInterface getThirdPartyMcuManager() {

		if (thirdPartyMcuManager == null) {
			thirdPartyMcuManager = new ThirdPartyMcuManager(getCurrentMcu());
		}
		return thirdPartyMcuManager;
	}

	
	private void resetThirdPartyMcuManager() {
		thirdPartyMcuManager = null;
	}

	
	/**
	 * 
	 * @return the PDSC Engine for the Third party.
	 */
	public Engine getEngine() {
		return engine;
	}

	
	/*
	 * 
	 * 	Standard PluginView methods
	 * 
	 */

	public Component getUI() {
		return null;
	}

	
	public boolean isVisible() {
		return true;
	}


	public boolean isBusy() {
		return false;
	}


	public String getBusyText() {
		return "";
	}


	public void addToRibbonBar(IPluginRibbonBar ribbon) {
	}


	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl, String newConfigurationButtonLbl) {
	}

	
	public String getPathName() {
		return "";
	}


	public String getViewName() {
		return "ThirdParty(TEMP)";
	}


	public void resize() {
	}


	/**
	 * Adds a chapter only when at least one pack is selected and numbers it one past chapterNb;
	 * for example, with chapterNb 3 and selected packs the chapter is numbered 4 and 4 is
	 * returned, while with no selection 3 is returned and nothing is added.
	 */
	public int generatePdfReport(Document document, int chapterNb) {

		try {
			document.newPage();

			Paragraph title = new Paragraph("Software Pack Report", ReportFormatManager.chapterTitleFont);

			List<ModelPack> selectedPacks = modelManager.getSelectedPacks();

			Chapter chapter;
			Section section;

			if (!selectedPacks.isEmpty()) {
				chapter = new Chapter(title, chapterNb + 1);
				chapter.setNumberDepth(1);

				section = chapter.addSection("Software component selected");
				section.setTitle(new Paragraph("Software Pack selected", ReportFormatManager.sectionL2TitleFont));

				addPdfReportChapter(selectedPacks, section);
				document.add(chapter);
				chapterNb++;
			}

			return chapterNb;

		} catch (Exception ex) {
			LOGGER.fatal(EXCEPTION_CAUGHT, ex);
		}
		return chapterNb;
	}


	public boolean generateTextReport(PrintWriter out) {
		return true;
	}


	public void skipToError(String error) {
	}


	public void addToToolBar(IPluginToolBar toolbar) {
	}


	public void addToMenuBar(IPluginMenuBar menu) {
	}

	/**
	 * Reacts only to the integrity menu command; checkIntegrity does nothing if an earlier check
	 * already succeeded, and any exception is logged instead of reaching the event thread.
	 */
	private  ActionListener testTPCheckListener = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent event) {
			String src = event.getActionCommand();

			if (src.equals(ITEM_MENU_TEST_INTEGRITY)) {
				try {
					checkIntegrity();
				}catch(Exception ex) {
					LOGGER.error("check integrity failure "+ ex.getMessage());
					LOGGER.error(ex.getStackTrace());
				}
			}
		}
	};
	
	
	/**
	 * The path is not used; the IP names already on the current MCU are announced through the same
	 * add event that processThirdParty fires.
	 */
	public void importConfig(String path) {
		
		List<String> thirdPartyList = getCurrentMcu().getAllThirdPartyIp();
		if(!thirdPartyList.isEmpty()) {
			MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", thirdPartyList);
		}
	}

	
	public void exit() {
		// Saves IP and pack preferences before the plugin is shut down.
		savePackPreferences();
	}


	public void addToOutputTab(JTabbedPane outputTab) {
	}


	public String getName() {
		return "ThirdParty";
	}

	
	
	@Override
	public Object getSpecificTask(final int typeTask, final Object paramTask) {
		
		EngineStatus retStatus = EngineStatus.SUCCESS;
		boolean forcedRemove = false;
		Object result;
		
		LOGGER.debug("Requested task: " + typeTask);
		
		switch (typeTask) {
		case 0:
			// add software pack
			// lock the whole thread status
			LOGGER.warn("waiting for thirdparty lock release [add software pack]");
			// Add, remove and forced remove hold the lock only around the processor call, so
			// project lifecycle handlers cannot run halfway through a pack change.
			synchronized (threadLock) {
				LOGGER.info("entering critical section [add software pack]");
				result = getThirdPartyPackRequestProcessor().addSoftwarePack(paramTask, packMap, true);
				LOGGER.info("exiting critical section [add software pack]");
			}
			
			return result;

		case 16:
			// third party files
			return getThirdPartyFiles(paramTask);

			
		case 1:
			// remove software pack
			// lock the whole thread status
			LOGGER.warn("waiting for thirdparty lock release [remove software pack]");
			synchronized (threadLock) {
				LOGGER.info("entering critical section [remove software pack]");
				forcedRemove = false;
				// Cases 1 and 7 differ only in this flag: false for a normal remove, true for a
				// manual forced remove.
				result = getThirdPartyPackRequestProcessor().removeSoftwarePack(paramTask, forcedRemove, packMap);
				LOGGER.info("exiting critical section [remove software pack]");
			}
			
			return result;

		case 2:
		case 11:
			// show the software pack UI
			if(!MainPanel.IsUsedInEclipse()) {
				STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
			}
			
			LOGGER.debug("before openThirdParty: " + typeTask);
			
			// The selection is captured before the dialog so processThirdParty can skip packs
			// whose component selection ends up unchanged.
			Map<String, Set<String>> previousComponentSelectionByPack = modelManager.getSelectedComponentsByPack();
			
			boolean userHasCommitted = openThirdParty();

			// Changes are applied only when the dialog reports a commit, but preferences are saved
			// whether or not the user committed.
			if (userHasCommitted) {
				LOGGER.debug("before processThirdParty");
				processThirdParty(previousComponentSelectionByPack);
			}
			
			LOGGER.debug("before saveThirdPartyPreference");
			savePackPreferences();

			if (!MainPanel.IsUsedInEclipse()) {
				STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
			}
			
			return retStatus;

		case 3:
			// populate software pack
			return getThirdPartyPackRequestProcessor().populateSwPack(paramTask);
			
		case 5:
			// list of packs not populated
			return getThirdPartyPackRequestProcessor().getListOfPackNotPopulated();
			
		case 6:
			// check pack in use
			return getThirdPartyPackRequestProcessor().checkPackInUse(paramTask);
			
		case 7:
			// manually remove software pack
			// lock the whole thread status
			LOGGER.warn("waiting for thirdparty lock release [manually remove software pack]");
			synchronized (threadLock) {
				LOGGER.info("entering critical section [manually remove software pack]");
				forcedRemove = true;
				result = getThirdPartyPackRequestProcessor().removeSoftwarePack(paramTask, forcedRemove, packMap);
				LOGGER.info("exiting critical section [manually remove software pack]");
			}

			return result;

		case 8:
			// set "made for STM32" label
			return getThirdPartyPackRequestProcessor().setLabelMadeForStm32(paramTask);

		case 9:
			// remove "made for STM32" label
			return getThirdPartyPackRequestProcessor().removeLabelMadeForStm32(paramTask);
			
		case 10:
			// all packs with new items
			return getThirdPartyPackRequestProcessor().getAllSoftwarePackWithNewItems(paramTask);
			
		case 12:
			// check integrity
			integrityCheckCompleted = false;
			checkIntegrity();
			return retStatus;

		case 13:
			// process third party changes
			Map<String, Set<String>> formerComponentSelectionByPack = null;
			// Any non-Map parameter, including null, leaves the previous selection null, which
			// makes processThirdParty handle every modified pack.
			if (paramTask instanceof Map) {
				formerComponentSelectionByPack = (Map<String, Set<String>>) paramTask;
			}
			processThirdParty(formerComponentSelectionByPack);
			savePackPreferences();
			return retStatus;
			
		case 14:
			// update third party repository
			if (!packMap.isEmpty()) {
				updatePackControlFlag();
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
			}
			return retStatus;
			
		case 15:
			// check PDSC condition
			if (getThirdPartyPackRequestProcessor().checkPdscCondition(paramTask) == EngineStatus.SUCCESS)
				return true;
			else
				return false;
			
		case 17:
			// set template versions on project
			setTemplateFiles(paramTask);
			return retStatus;
			
		default:
			LOGGER.warn("Unsupported task request: " + typeTask);
		}

		return retStatus.code;
	}



	@Override
	public void propertyChange(final PropertyChangeEvent event) {

		LOGGER.debug(Integer.toHexString(System.identityHashCode(this)) + ":"
				+ event.getPropertyName());

		// discard events while IPs are being set
		if (ipSetOnProgress) {
			return;
		}

		Object oldObj = event.getOldValue();
		Object newObj = event.getNewValue();
		
		// Check source
		if (event.getSource() instanceof MxSystem || event.getSource() instanceof Mcu || event.getSource() instanceof Engine) {

			String propertyName = event.getPropertyName();
			
			switch (propertyName) {
			case "EventMxSystemStartLoadProject":
				startLoadProjectEventHandler();
				break;

			case "EventMxSystemStartNewProject":
				startNewProjectEventHandler();
				break;
				
			case "EventMxSystemMcuLoadStep1":
				mcuLoadStep1EventHandler();
				break;
				
			case "EventMxSystemLoadProjectMissedPack":
				// For missed packs and CMSIS pack loads the list is carried as the old value,
				// while for "endPopulateThread" it is the new value.
				projectLoadMissedPacksEventHandler((List<String>)oldObj);
				break;
				
			case "EventMxSystemChangeProject":
				projectChangeEventHandler();
				break;

			case "EventMxSystemLoadCmsisPack":
				cmsisPackLoadEventHandler((List<String>)oldObj);
				break;
				
			case "EventMxSystemCloseProject":
				projectCloseEventHandler();
				break;
				
			case "endPopulateThread":
				populateThreadEndEventHandler((List<String>) newObj);
				break;
			
			default:
			}
		}
	}


	/**
	 * Preferences are saved before the IP manager is reset, so the IP list that gets saved still
	 * comes from the project being left; semaphores are set on the existing MCU manager before it
	 * is dropped.
	 */
	private void startNewProjectEventHandler() {
	
		// synchronize the beginning of the project initialization with other project threads
		LOGGER.warn("waiting for thirdparty lock release [new project]");
		synchronized (threadLock) {
			LOGGER.info("entering critical section [new project]");

			uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;

			savePackPreferences();
			
			// reset threads semaphores
			getThirdPartyMcuManager().setSemaphores();

			resetThirdPartyIpManager();
			currentMCU = null;
			resetThirdPartyDownloadManager();
			resetThirdPartyMcuManager();
			LOGGER.info("exiting critical section [new project]");
		}
		
		// Runs outside the lock and on the calling thread, and only when no earlier check
		// succeeded, so the flag is settled before MCU load reads it.
		checkIntegrity(false);
		modelFilled=false;
	}


	/**
	 * Same steps as a new project, but without taking threadLock.
	 */
	private void startLoadProjectEventHandler() {
		
		uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
		
		savePackPreferences();

		// reset threads semaphores
		getThirdPartyMcuManager().setSemaphores();

		resetThirdPartyIpManager();
		currentMCU = null;
		resetThirdPartyDownloadManager();
		resetThirdPartyMcuManager();

		checkIntegrity(false);
		modelFilled=false;
	}
	

	private void mcuLoadStep1EventHandler() {

		// The model is rebuilt for the current MCU before anything else, so the IP manager fetched
		// below is built on the new model.
		createModel();
		// When the database check has not succeeded, no packs are loaded and an error dialog is
		// shown, yet modelFilled is still set below.
		if(integrityCheckCompleted) {
			updatePackMap();
			if (!packMap.isEmpty()) {
				modelManager.setSwPacks(packMap);
			}
	
			int nbOfSwPack = getThirdPartyIpManager().updateModelDuringProjectLoad();
	
			// rebuild the model unless there are neither IPs nor packs
			if (nbOfSwPack <=0 && packMap.isEmpty()) {
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
			} else {
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
			}
		}else {
			Object[] options = {"Close"};
			MXGuiUtils.showOptionDialog("The software packs database has not been built: the IOC cannot be correctly loaded.<br/>"
										+ "Please try to refresh it from the package manager after closing this project"
					, "Software packs loading failed", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, options, options[0]);
		}

		modelFilled = true;
	}


	private void projectLoadMissedPacksEventHandler(List<String> packMissing) {

		// already loaded try to get the missings packs
		updatePackControlFlag();

		// Compatibility flags are refreshed before the missing packs are requested, then
		// semaphores are set on the MCU manager.
		getThirdPartyDownloadManager().loadMissings(packMissing);
		getThirdPartyMcuManager().setSemaphores();
	}


	private void projectChangeEventHandler() {
		
		// synchronize the project change with other project threads
		LOGGER.warn("waiting for thirdparty lock release [change project]");
		synchronized (threadLock) {
			LOGGER.info("entering critical section [change project]");
			logSwPackList();
			
			// Semaphores are cleared and set again only when an MCU is cached; otherwise nothing
			// but the pack list logging happens under the lock.
			if (currentMCU != null) {
				// delete semaphores reference
				getThirdPartyMcuManager().resetSemaphores();
				// add/update new semaphore references
				getThirdPartyMcuManager().setSemaphores();
			} 
			LOGGER.info("exiting critical section [change project]");
		}
	}


	private void cmsisPackLoadEventHandler(List<String> packs) {
		// Builds and fills the model only if MCU load has not done so since the last new or loaded
		// project.
		if (!modelFilled) {
			createModel();
			
			updatePackMap();
			if (!packMap.isEmpty()) {
				modelManager.setSwPacks(packMap);
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
			} else {
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
			}
		}
		
		
		// Migration state is reset every time; a non-empty pack list feeds new migration info,
		// while null or empty clears the migrable flag on every third-party IP.
		Migration.reset();
		if (packs != null && !packs.isEmpty()) {
			modelManager.updateMigrationInfo(packs);
		} else {
			resetMigrationInfo();
		}
	}


	/**
	 * Everything tied to the closing project is released under the lock: the model is disposed,
	 * semaphores are removed, the helpers and the cached MCU are dropped, and the dialog is
	 * discarded so the next opening builds a new UI on the new model.
	 */
	private void projectCloseEventHandler() {

		// synchronize the project close with other project threads
		LOGGER.warn("waiting for thirdparty lock release [close project]");
		synchronized (threadLock) {
			LOGGER.info("entering critical section [close project]");
			modelManager.dispose();
			getThirdPartyMcuManager().resetSemaphores();
			resetThirdPartyIpManager();
			resetThirdPartyMcuManager();
			resetThirdPartyDownloadManager();
			currentMCU = null;

			if (dialog != null) {
				dialog.dispose();
				dialog = null;
			}

			// Goes back to the empty model manager, so later requests before the next project get
			// empty behaviour.
			setPackManager(null);
			LOGGER.info("exiting critical section [close project]");
		}
	}


	private void populateThreadEndEventHandler(List<String> populatedPacks) {
		
		// Expects a non-null list; each name is added on its own and the model is rebuilt once
		// after all of them, but only if at least one name was given.
		if (!populatedPacks.isEmpty()) {
			for (String newPack : populatedPacks) {
				populatePack(newPack);
			}
			
			modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
		}
		
		// Set even when nothing was populated, so later openings skip the reload step.
		uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
		
		logSwPackList();
	}


	private void populatePack(String packName) {
		
		// Null or empty names are skipped, and so are packs whose full name is already in packMap.
		if(packName==null || packName.isEmpty()) {
			return;
		}
		
		try {
			XmlThirdPartyPack swPack = engine.getThirdPartyPack(packName);
			String packId = swPack.getFullName();

			if (!packMap.containsKey(packId)) {
				// The compatibility flag is set before the pack reaches the model, so the model
				// never sees the pack without it.
				updatePackControlFlag(swPack);
				modelManager.addSwPack(swPack);
				packMap.put(packId, swPack);
			}
		} catch (EngineException | SwPackException e) {
			LOGGER.error("Engine buildDependencyDb : invalid pack or unsuported pack " + packName);
		}
	}


	private void resetMigrationInfo() {
		// reset in model 
		for (ThirdPartySw sw : getCurrentMcu().getThirdParties()) {
			sw.setIsMigrable(false);
		}
		modelManager.setMigrationInfo(Collections.emptyMap());
	}


	private void updatePackMap() {
		
		List<XmlPack> packList = engine.getPacks();

		// A null list leaves the current map untouched; otherwise the map is cleared and refilled,
		// and when two packs share a full name the later one replaces the earlier.
		if (packList != null) {
			packMap.clear();
			
			for (XmlPack pack : packList) {
				packMap.put(pack.getFullName(), pack);
			}
		}
	}


	private void createModel() {
		// Replaces the model manager, so anything still referring to the previous one, such as an
		// open dialog's UI, is not updated.
		setPackManager(ThirdPartyModelManagerFactory.create(getCurrentMcu(), packPreferences, engine));
		// The command-line handler is built around the new model and no reference to it is kept
		// here.
		new ThirdPartyCli(modelManager);
	}


	private boolean showDialog() {
		
		// The dialog and its UI are built once and reused until a project close disposes them.
		if (dialog == null) {
			ui = new ThirdPartyUI(modelManager);
			dialog = new ThirdPartyWindow(MicroXplorer.getMainFrame(), ui);
		}

		// The UI observes the model only while the dialog is up; show returns whether the user
		// committed, and the integrity flag lets the dialog reflect the database state.
		modelManager.addObserver(ui);
		boolean result = dialog.show(integrityCheckCompleted);
		modelManager.removeObserver(ui);
		return result;
	}

	private void checkIntegrity(boolean useThread) {
		// Skipped once a check has succeeded; the callback stores the outcome, so after a failure
		// the flag stays false and the next call tries again.
		if(!integrityCheckCompleted) {
			IntegrityCheckThread integrityCheck = new IntegrityCheckThread(engine, integrityCheckUpdater, new IntegrityCheckThread.IntegrityCheckStatusCallback() {
				@Override
				public void status(boolean success) {
					integrityCheckCompleted = success;
					LOGGER.info("Integrity check success = "+success);
				}
			});
	
			// Calling run() directly executes the check on the caller's thread, so the flag is
			// already set when this method returns.
			if(useThread && integrityCheckUpdater.canRunInThread()) {
				integrityCheck.start();
			}else {
				integrityCheck.run();
			}
		}
	}
	
	private void checkIntegrity() {
		checkIntegrity(true);
	}

	/**
	 * Builds a four-column table with a header row and then one row per pack; each cell text
	 * starts with a space as padding.
	 */
	private void addPdfReportChapter(List<ModelPack> packs, Section section) {

		try {

			Table selectionTable = new Table(4, packs.size());
			selectionTable.setBorderColor(STGraphicChart.Black.getColor());
			selectionTable.setPadding(1);
			selectionTable.setSpacing(0);
			selectionTable.setBorderWidth(1);

			// Add table head
			selectionTable.addCell(" Vendor");
			selectionTable.addCell(" Name");
			selectionTable.addCell(" Version");
			selectionTable.addCell(" Component");

			for (ModelPack pack : packs) {
				selectionTable.addCell(" " + pack.getVendor());
				selectionTable.addCell(" " + pack.getName());
				selectionTable.addCell(" " + pack.getVersion());
				selectionTable.addCell(" " + pack.getReport());
			}
			section.add(selectionTable);

		} catch (BadElementException e1) {
			LOGGER.fatal(EXCEPTION_CAUGHT, e1);
		}
	}


	private void logSwPackList() {
	
		for (XmlPack swPack : packMap.values()) {
			LOGGER.info("CMSIS Pack Vendor :" + swPack.getVendor() + " " + swPack.getName() + " " + swPack.getVersion());
		}
	}


	/**
	 * Reads the system MCU only when nothing is cached; the cache is cleared on new, loaded and
	 * closed projects.
	 */
	private Mcu getCurrentMcu() {
		
		if (currentMCU == null) {
			currentMCU = MxSystem.getMxMcu();
		}
		
		return currentMCU;
	}


	private boolean openThirdParty() {
		
		boolean result = false;
		LOGGER.debug(uiOpeningMode);
		
		switch (uiOpeningMode) {
		
		// First opening after a new or loaded project: packMap is reloaded from the engine, then
		// the model is fully rebuilt with refreshed compatibility flags if any packs exist, or
		// only updated if none do.
		case OPEN_AND_INIT:

			updatePackMap();

			if (!packMap.isEmpty()) {
				updatePackControlFlag();
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.REBUILD);
			} else {
				modelManager.refresh(ThirdPartyModelManager.ModelRefreshType.UPDATE);
			}

			result = showDialog();
			uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
			break;

		case OPEN:
		default:
			// With the model already initialised, the dialog is shown directly and its commit
			// result is returned.
			if (modelManager != null) {
				result = showDialog();
			}
		}

		LOGGER.debug(uiOpeningMode + " end");
		return result;
	}


	private void updatePackControlFlag() {
		for (XmlPack sw : packMap.values()) {
			
			// Only third-party packs carry a compatibility flag; other pack kinds in the map are
			// left alone.
			if (sw instanceof XmlThirdPartyPack) {
				updatePackControlFlag((XmlThirdPartyPack) sw);
			}
		}
	}


	@SuppressWarnings("unchecked")
	private void updatePackControlFlag(XmlThirdPartyPack tp) {
		
		String packName = tp.getFullName();
		List<Object> retList = updater.getPackCompatibility(packName);
		
		// The updater's answer is used only when its first element is an Integer; example: a list
		// starting with 0 is stored on the pack, while one starting with 2 leaves the pack's
		// current compatibility unchanged.
		if (null != retList && !retList.isEmpty()  && retList.get(0) instanceof Integer) {
			int retCode = (Integer) retList.get(0);
			if(retCode != 2) {
				LOGGER.debug(packName + ": " + retList.toString());
				tp.setCompatibility(retList);
			}
		}
	}


	/**
	 * collect information from model and if there is changes processes them
	 */	
	private void processThirdParty(Map<String, Set<String>> previousComponentSelectionByPack) {

		// Migration runs first and fills the added and removed lists, which updatePacks then
		// extends with the results of the pack changes.
		List<String> addedIps = new ArrayList<>();
		List<String> modifiedIps = new ArrayList<>();
		List<String> removedIps = new ArrayList<>();

		// TODO How to avoid that we process packs requiring no changes in the MCU software?
		processMigration(addedIps, removedIps);
		
		if (!addedIps.isEmpty()) {
			// add info about migration
			Migration.reset();
			modelManager.updateMigrationInfo(addedIps);
		}

		List<ModelPack>	modifiedPackList = modelManager.getModifiedPacks();
		
		List<ModelPack> reallyModifiedPacks = getReallyModifiedPackList(modifiedPackList, previousComponentSelectionByPack);

		LOGGER.debug(modifiedPackList.size() + " packs to process");
		
		// The check uses the full modified list while updatePacks gets the filtered list, so all
		// events, including removals found by migration, are fired only when some pack was
		// modified.
		if (!modifiedPackList.isEmpty()) {

			// Suppresses property handling while the IP manager changes the MCU and the add,
			// update and remove events are fired; added and modified IPs both use the add event.
			ipSetOnProgress=true;
			// update packs and get IPs that are added/removed from the MCU as result of the update operation
			// TODO Avoid to process packs are no more concerned by any IP requirements?
			// TODO How to avoid that we process packs requiring no changes in the MCU software?
			getThirdPartyIpManager().updatePacks(reallyModifiedPacks, addedIps, modifiedIps, removedIps);
			
			if (!addedIps.isEmpty()) {
				LOGGER.debug("ADD "+addedIps);
				MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", addedIps);
			}
			if (!modifiedIps.isEmpty()) {
				LOGGER.debug("UPDATE "+modifiedIps);
				MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", modifiedIps);
			}
			if (!removedIps.isEmpty()) {
				LOGGER.debug("REMOVE "+removedIps);
				MxSystem.getMxSystem().firePropertyChange("EventMcuRemoveThirdParty", "don't care", removedIps);
			}
			ipSetOnProgress=false;
		}
	}

	
	private List<ModelPack> getReallyModifiedPackList(List<ModelPack> modifiedPacks, Map<String, Set<String>> previousComponentSelectionByPack) {
		List<ModelPack> reallyModifiedPacks;
		// Example: a previous selection {A, B} and a new selection {B, A} drop the pack, while {A}
		// against {A, C}, or a pack missing from either map, keeps it; with no previous selection
		// the input list itself is returned.
		if (previousComponentSelectionByPack != null && !previousComponentSelectionByPack.isEmpty()) {
			// here we check that the user really did something and not just clicked "Ok"
			reallyModifiedPacks = new ArrayList<>(modifiedPacks.size());
			
			Map<String, Set<String>> newComponentSelectionByPack = modelManager.getSelectedComponentsByPack();
			
			for (ModelPack pack : modifiedPacks) {
				String packName = pack.getInstanceName();
				Set<String> previousSelection = previousComponentSelectionByPack.get(packName);
				Set<String> newSelection = newComponentSelectionByPack.get(packName);
				
				if(previousSelection==null || newSelection==null ||
						previousSelection.size()!=newSelection.size() ||
						!newSelection.containsAll(previousSelection) ||
						!previousSelection.containsAll(newSelection)) {
					reallyModifiedPacks.add(pack);
				}
			}
		} else {
			// no previous selection: keep all modified packs
			reallyModifiedPacks = modifiedPacks;
		}
		return reallyModifiedPacks;
	}
	
	
	/**
	 * Uses the MCU from the system directly, not the cached one, and expects every name from
	 * getAllThirdPartyIp to map to a ThirdPartySw.
	 */
	private void processMigration(List<String> addedPacks, List<String> removedPacks) {

		// for each third party
		Mcu mcu = MxSystem.getMxMcu();

		List<String> ips = mcu.getAllThirdPartyIp();

		for (String ipName : ips) {
			
			ThirdPartySw sw = (ThirdPartySw) mcu.getIP(ipName);
			Middleware.MigrationState state = sw.getMigrationState();

			// remove IP if necessary
			if (state == Middleware.MigrationState.TO_BE_REMOVED) {
				mcu.removeThirdParty(ipName);
				removedPacks.add(ipName);		
			}
			
			if (state == Middleware.MigrationState.TO_BE_ADDED) {
				addedPacks.add(ipName);				
			}
			
			sw.setMigrationState(Middleware.MigrationState.NONE);
		}
	}
	
	
	/**
	 * IPs in use come from the IP manager, which is the empty one when no model has been built,
	 * and are stored before the packs are saved and dumped.
	 */
	private void savePackPreferences() {
		
		// TODO Avoid calling getIpInUse!!!
		packPreferences.saveIps(getThirdPartyIpManager().getIpInUse());
		packPreferences.savePacks();
		packPreferences.dumpPacks();
	}
	
	private Map<String, Map<String, Map<String, Map<String, List<String>>>>> getThirdPartyFiles(final Object paramTask){
		// Forwards the request parameter unchanged to the IP manager for the current model.
		return getThirdPartyIpManager().getFiles(paramTask);
	}
	
	private void setTemplateFiles(final Object paramTask) {
		getThirdPartyIpManager().setTemplateFiles(paramTask);
	}
}
