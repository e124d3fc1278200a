/*
 * Returns the fixed string "Little-endian" for every device, without reading the device; the
 * factory uses it for ENDIAN.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

public class DeviceEndiannessGetter implements DeviceAttributeGetter {

    @Override
    public String getValue(DeviceEvaluator device) {
        return "Little-endian";
    }
}
