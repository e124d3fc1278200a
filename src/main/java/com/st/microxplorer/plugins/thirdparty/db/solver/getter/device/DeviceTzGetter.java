/*
 * Reports the device's TrustZone state as the string "TZ" when it is available, and "NO_TZ"
 * otherwise.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceTzGetter implements DeviceAttributeGetter {

    @Override
    public String getValue(DeviceEvaluator device) {
        return (device.isTrustZoneAvailable() ? "TZ" : "NO_TZ");
    }
}
