package com.st.microxplorer.mcu;

import java.util.Collection;

/**
 * Stands in for the host program's description of the software pack behind a third-party IP:
 * its modes, by name.
 */
public interface SwPackDescription {
    SwPackModeDescription getModeDescription(String modeName);

    Collection<SwPackModeDescription> getModeDescriptions();

    SwPackModeDescription addModeDescription(String modeName, String internalModeName, Object component);

    void removeAllModes();
}
