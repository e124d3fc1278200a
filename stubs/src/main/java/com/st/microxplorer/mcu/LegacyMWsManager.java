package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's manager of legacy middlewares, told of the third-party IPs
 * that provide the Azure RTOS middlewares; the stand-in has no legacy middlewares, so it keeps
 * nothing.
 */
public class LegacyMWsManager {
    public void addAzureRTOSMw(ThirdPartySw sw) {
    }

    public void removeAzureRTOSMw(ThirdPartySw sw) {
    }
}
