package com.st.microxplorer.mcu.rtos;

import java.util.LinkedHashMap;
import java.util.Map;

import com.st.microxplorer.mcu.Mode;

/**
 * Stands in for the host program's RTOS manager: it keeps the mode registered for each component
 * (class:group) that may provide an RTOS.
 */
public class RtosManager {
    private final Map<String, Mode> registered = new LinkedHashMap<>();

    public void registerIfSupported(String cClass, String cGroup, Mode mode, boolean integrated) {
        registered.put(cClass + ":" + cGroup, mode);
    }
}
