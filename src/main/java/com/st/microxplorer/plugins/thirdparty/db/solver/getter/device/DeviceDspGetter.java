/*
 * Returns the fixed string "DSP" for every device, without reading the device.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceDspGetter implements DeviceAttributeGetter {


    @Override
    public String getValue(DeviceEvaluator device) {
        return "DSP";
    }

}
