package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.gui.MvcConstants;

/**
 * Download state of a model pack, built from the populate string of its XML pack.
 */
public enum PackStatus {
    DOWNLOADED,
    DOWNLOADED_WITH_IP_MODE,
    DOWNLOADED_WITH_ERRORS,
    NOT_DOWNLOADED,
    MUST_BE_DOWNLOADED,
    DOES_NOT_EXIST;

    /**
     * Exact match on the populate strings of MvcConstants; any other value, null included, gives
     * DOES_NOT_EXIST.
     */
    public static PackStatus convert(String populate) {
        if (populate == null) {
            return DOES_NOT_EXIST;
        }
        switch (populate) {
        case MvcConstants.PACK_DOWNLOADED:
            return DOWNLOADED;
        case MvcConstants.PACK_DOWNLOADED_WITH_IPMODE:
            return DOWNLOADED_WITH_IP_MODE;
        case MvcConstants.PACK_DOWNLOADED_WITH_ERRORS:
            return DOWNLOADED_WITH_ERRORS;
        case MvcConstants.PACK_NOT_DOWNLOADED:
            return NOT_DOWNLOADED;
        case MvcConstants.PACK_MUST_BE_DOWNLOADED:
            return MUST_BE_DOWNLOADED;
        default:
            return DOES_NOT_EXIST;
        }
    }
}
