package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugin.PluginView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Abstract class for ThirdParty Updater Manager
 */
public abstract class AbstractThirdPartyUpdaterManager {
    /**
     * Checked exceptions for get implementations; every public wrapper below catches them and
     * returns a default.
     */
    @SuppressWarnings("serial")
    public static class UpdaterNotRetrievedException extends Exception {
        public UpdaterNotRetrievedException() {
            super("Updater plugin not retrieved");
        }
    }
    
    @SuppressWarnings("serial")
    public static class UpdaterNotAvailableException extends Exception {
        public UpdaterNotAvailableException() {
            super("Updater plugin not available");
        }
    }
    
    @SuppressWarnings("serial")
    public static class UpdaterTaskErrorException extends Exception {
        public UpdaterTaskErrorException(int task, int error) {
            super(String.format("task #%d: error #%d", task, error));
        }
    }
    
    /**
     * Boxed value returned directly by the Integer-returning wrappers; compare statuses with
     * equals rather than ==.
     */
    public static final Integer DEFAULT_ERROR_STATUS = -1;
    private static final Logger LOGGER = LogManager.getLogger(AbstractThirdPartyUpdaterManager.class);

    protected PluginView updater;
    
    /**
     * provide the ThirdParty Repository Folder path.
     *
     * @return the path of the folder, or an empty string on error
     */
    public final String getThirdPartyRepositoryFolder() {
        try {
            // A null answer passes the cast and is returned as null, not as the empty string.
            return (String) get(23, null);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return "";
        }
    }
    

    /**
     * provide the ThirdParty Repository Folder path for the requested pack.
     *
     * @param packFullName
     * @return the path of the folder, or an empty string on error
     */
    public final String getPackRepositoryFolder(String packFullName) {
        try {
            // Same rule as above: a null answer comes back as null.
            return (String) get(24, packFullName);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return "";
        }
    }

    /*
     * map of installed packs. Key is pack name (e.g. "STMicroelectronics.A3G.5.1.0") and the value is pack display name
     * (e.g. "ARM CMSIS DSP 1.5.2").
     */
    @SuppressWarnings("unchecked")
    public final Map<String, String> getInstalledPackList() {
    	try {
            // Task 22 is shared with getKnownPackList; false here and true there select which map
            // the updater returns.
            return (Map<String, String>) get(22, false);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            // Collections.emptyMap() rejects writes, so callers must copy a result before adding
            // to it.
            return Collections.emptyMap();
        }
    }

    /*
     * get Map of pack name / display name (MakeForStm32 label). Key is pack name (e.g. "STMicroelectronics.A3G.5.1.0") and the value is pack display name
     * (e.g. "ARM CMSIS DSP 1.5.2").
     * @param packList this parameter will only return pack label for the requested pack
     */
    @SuppressWarnings("unchecked")
    public final Map<String, String> getPackLabelMap(List<String> packList) {
    	try {
            return (Map<String, String>) get(27, packList);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return Collections.emptyMap();
        }
    }

    /**
     * provide the list of denied packs among the requested ones
     * 
     * @return a list of pack names, empty on error
     */
    @SuppressWarnings("unchecked")
    public final List<String> getDeniedPackList(List<String> packList) {
    	try {
            return (List<String>) get(26, packList);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * provide the map of all known packs
     *
     * @return map of pack name / pack display name, empty on error
     */
    @SuppressWarnings("unchecked")
    final public Map<String, String> getKnownPackList() {
    	try {
            // Same task as getInstalledPackList, told apart only by the true parameter.
            return (Map<String, String>) get(22, true);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return Collections.emptyMap();
        }
    }

    /**
     * Get Pack compatibility properties
     *
     * @param packName
     * @return list of compatibility properties, empty on error
     */
    @SuppressWarnings("unchecked")
    final public List<Object> getPackCompatibility(String packName) {
    	try {
            return (List<Object>) get(38, packName);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Provide result of pack verification
     *
     * @param packName
     * @return verification status, or DEFAULT_ERROR_STATUS on error
     */
    final public Integer verifyPack(String packName) {
    	try {
            // A non-Integer answer throws ClassCastException, which is caught so it also maps to
            // DEFAULT_ERROR_STATUS. A null answer is returned as null.
            return (Integer) get(21, packName);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
            return DEFAULT_ERROR_STATUS;
        }
    }

    /**
     * Download a pack
     *
     * @param packName pack name
     * @return task status, or DEFAULT_ERROR_STATUS on error
     */
    public final Integer downloadPack(String packName) {
    	try {
            return (Integer) get(25, packName);
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | 
                UpdaterTaskErrorException | ClassCastException e) {
            LOGGER.error(e.getMessage());
            return DEFAULT_ERROR_STATUS;
        }
    }

    /**
    * @return true if the Updater plugin has been retrieved
    */
    public boolean isRetrieved() {
    	return updater != null;
    }
    
    /**
     * Runs one updater task. The public wrappers turn each declared exception, plus a
     * ClassCastException on the result, into a logged default value.
     */
    protected abstract Object get(int task, Object param) throws InterruptedException, UpdaterNotRetrievedException,
    	UpdaterNotAvailableException, UpdaterTaskErrorException;
    
    protected Object processTask(int task, Object param) {
        // Dereferences updater, so it must be non-null here; isRetrieved reports that.
        Object answer = updater.getSpecificTask(task, param);
        // Only this task's answer is unpacked. Element 0 becomes the returned status and element 1
        // replaces databaseStatus. An empty list is returned unchanged and keeps the previous
        // databaseStatus. A non-List answer throws ClassCastException here.
        if (task == 46) {
        	// result of the update check: status first, then database status
        	@SuppressWarnings("unchecked")
			List<Object> checkResult = (List<Object>)answer;
        	if (!checkResult.isEmpty()) {
        		answer = getQueryStatus(checkResult);
        		databaseStatus = getDatabaseStatus(checkResult);
        	}
        }
        return answer;
    }
    
    public abstract boolean canRunInThread();

	/**
	 * @return status of the update check, or DEFAULT_ERROR_STATUS on error
	 */
    public final Integer getCheckStatus() {
		Integer status = DEFAULT_ERROR_STATUS;
		try {
			// Only an Integer answer is kept; any other type, including null, leaves
			// DEFAULT_ERROR_STATUS.
			Object callStatus = get(46, null);
			if (callStatus instanceof Integer)
				status = (Integer)callStatus;
        } catch (InterruptedException | UpdaterNotRetrievedException | UpdaterNotAvailableException | UpdaterTaskErrorException | 
                ClassCastException e) {
            LOGGER.error(e.getMessage());
        }
		return status;
	}

	/**
	 * @param checkResult result of the update check
	 * @return status stored at index 0, or DEFAULT_ERROR_STATUS
	 */
    final private static Integer getQueryStatus(List<Object> checkResult) {
    	Integer status = DEFAULT_ERROR_STATUS;
        // processTask calls this only with a non-empty list, so index 0 exists.
        Object item = checkResult.get(0);
        if (item instanceof Integer)
            status = (Integer)item;
    	return status;
    }

    /**
     * Starts as an empty map and is replaced only by processTask with a non-null map, so the shown
     * code never returns null from getDatabaseStatus.
     */
    protected Map<String, Map<String, Object>> databaseStatus = Collections.emptyMap();

    /**
     * @return database status as a map (<name, status>):
     * - key: database name
     * - value: a map of status data
     */
    final public Map<String, Map<String, Object>> getDatabaseStatus() {
        // Returns the cached map itself, not a copy; it may be the immutable empty map.
        return databaseStatus;
    }
    
    /**
     * @param checkResult result of the update check
     * @return database status stored at index 1, or an empty map
     */
    final private static Map<String, Map<String, Object>> getDatabaseStatus(List<Object> checkResult) {
    	Map<String, Map<String, Object>> status = Collections.emptyMap();
        // Index 1 is optional; a one-element answer yields an empty map.
        if (checkResult.size() > 1) {
            Object item = checkResult.get(1);
            // Only the outer type is tested; wrong key or value types surface later, where entries
            // are read.
            if (item instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>)item;
                status = map;
            }
        }
    	return status;
    }
}
