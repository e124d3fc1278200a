/*
 * Enumerates engine results, each with a numeric code and a user-facing message; constants built
 * with only a code get an empty message.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

public enum EngineStatus {
    
    // Error codes
    ERROR(0, "Engine error"),
    SUCCESS(1),
    INVALID_PARAMETER(2, "Invalid parameter"),
    PDSC_VERSION_NOT_SUPPORTED(3, "CMSIS pack version not supported (up to 1.4.0)"),
    INTEGRITY_SET_DOWNLOAD_FAILED(7),
    INTEGRITY_RESET_DOWNLOAD_FAILED(8),
    PACK_EXISTS(10, "Software pack already exists"),
    PACK_IS_MISSING(11, "Software pack is missing"),
    CANNOT_POPULATE_PACK(13),
    INVALID_PACK_NAME(16, "Invalid pack name"),
    CANNOT_REMOVE_PACK(17, "Cannot remove pack"),
    MISSING_UPDATER(30, "Missing updater"),
    
    // Status codes
    INVALID_STATE(4, "Invalid engine state"),
    
    // Other errors
    INVALID_IP_MODE_CONFIG(21, "Cannot add CMSIS pack containing invalid IPMode/IPConfig component");
    
    /**
     * Declaration order doesn't follow code order (INVALID_STATE, code 4, comes after
     * MISSING_UPDATER, code 30), so use code, not ordinal(), for the numeric value.
     */
    public final int code;
    public final String message;
    
    private EngineStatus(final int code) {
        this(code, "");
    }
    
    private EngineStatus(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
