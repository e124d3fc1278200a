/*
 * Supplies the device's family string; the device getter factory returns it for the FAMILY
 * attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceFamilyGetter implements DeviceAttributeGetter {
    @Override
    public String getValue(DeviceEvaluator device) {
        return device.getFamily();
    }
}
