/*
 * Returns the fixed string "FPU" for every device, without reading the device.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceFpuGetter implements DeviceAttributeGetter{

    @Override
    public String getValue(DeviceEvaluator device) {
        return "FPU";
    }
}
