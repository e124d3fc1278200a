package com.st.components.util;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Stands in for the host program's trace helper: writes debug traces to log4j.
 */
public final class Traces {
    private static final Logger LOGGER = LogManager.getLogger(Traces.class);

    private Traces() {
    }

    public static void debugTrace(String message) {
        LOGGER.debug(message);
    }
}
