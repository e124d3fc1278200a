package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's manager of legacy middlewares: it keeps the third-party IPs
 * that provide the Azure RTOS middlewares.
 */
public class LegacyMWsManager {
    private final List<ThirdPartySw> azureRtosMws = new ArrayList<>();

    public void addAzureRTOSMw(ThirdPartySw sw) {
        if (!azureRtosMws.contains(sw)) {
            azureRtosMws.add(sw);
        }
    }

    public void removeAzureRTOSMw(ThirdPartySw sw) {
        azureRtosMws.remove(sw);
    }
}
