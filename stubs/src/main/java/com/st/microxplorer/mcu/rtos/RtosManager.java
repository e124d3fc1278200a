package com.st.microxplorer.mcu.rtos;

import com.st.microxplorer.mcu.Mode;

/**
 * Stands in for the host program's RTOS manager, where components that may provide an RTOS are
 * registered; the stand-in has no RTOS support, so it keeps nothing.
 */
public class RtosManager {
    public void registerIfSupported(String cClass, String cGroup, Mode mode, boolean integrated) {
    }
}
