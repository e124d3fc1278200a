/*
 * Supplies the device's name; the device getter factory returns it for any attribute its switch
 * does not list.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceNameGetter implements DeviceAttributeGetter {

    @Override
    public String getValue(DeviceEvaluator device) {
        return device.getName();
    }
}
