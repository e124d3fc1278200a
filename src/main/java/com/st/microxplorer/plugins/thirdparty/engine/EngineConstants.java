/*
 * Holds the engine's shared constants: integer result codes whose values match the codes in
 * EngineStatus, condition-manager and engine-state codes, keyword and file-name strings, and the
 * property names used to signal that background threads have ended.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

public final class EngineConstants {
    
    public static final String ST_VENDOR_NAME = "STMicroelectronics";
    public static final String ST_VENDOR_ID = "13";
    public static final int ENGINE_ERROR_CTE = 0;

    public static final int ENGINE_SUCCESS_CTE = 1;
    public static final int ENGINE_INVALIDPARAMETER_CTE = 2;
    public static final int ENGINE_VERSION_NOT_SUPPORTED_CTE = 3;
    public static final int CHECK_INTEGRITY_SET_DOWNLOAD_FAILED = 7;
    public static final int CHECK_INTEGRITY_RESET_DOWNLOAD_FAILED = 8;
    public static final int ENGINE_SOFTWAREPACK_EXIST_CTE = 10;
    public static final int ENGINE_SOFTWAREPACK_MISSING_CTE = 11;
    public static final int ENGINE_SOFTWAREPACK_CANNOTPOPULATED_CTE = 13;

    public static final int ENGINE_INVALIDPACKNAME_CTE = 16;
    public static final int ENGINE_CANNOTREMOVESWPACK_CTE = 17;

    public static final int MXPACKAGES_INVALID_IP_MODE_IP_CONFIG_CTE=21;

    public static final int INVALID_UPDATER_PLUGIN_CTE = 30;

    public static final String ENGINE_KEY_WORD_CUBE_MX_CTE = "IMPLEMENTED_WITH_STM32CUBEMX";
    public static final String ENGINE_KEY_WORD_CUBE_MX_MIGRATE_CTE = "CUBEMX_MIGRATION_CAPABILITY";

    // Conditions Manager related constants
    public static final int CONDITIONMGR_NO_CONDITION_CTE = -1;
    public static final int CONDITIONMGR_REQUIRE_CTE = 1;
    public static final int CONDITIONMGR_DENY_CTE  = 2;

    /**
     * The state codes reuse numbers from the result codes (0 and 2), so what an int means depends
     * on which field it came from.
     */
    public static final int ENGINE_STATE_NONE_CTE = 0;
    public static final int ENGINE_STATE_BUSYPOPULATED_CTE=2;
    public static final int ENGINE_STATE_INVALID_CTE = 4;

    public static final String DENY_CTE = "deny";
    public static final String CUBEMX_FOLDER = "CubeMX/";
    public static final String IP_MODE_SUFFIX = "_Modes.xml";
    public static final String IP_CONFIG_SUFFIX = "_Configs.xml";

    public static final String PATCH_SEMAPHORE_CTE = "SIi";

    /**
     * IntegrityCheckThread fires ENGINE_END_CHECK_INTEGRITY_THREAD_CTE as the property name of its
     * completion event, so listeners must compare against these exact strings.
     */
    public static final String ENGINE_END_POPULATE_THREAD_CTE = "endPopulateThread";

    public static final String ENGINE_END_CHECK_INTEGRITY_THREAD_CTE = "endCheckIntegrityThread";
    
    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private EngineConstants() {
        throw new AssertionError();
    }
}
