package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

/**
 * Common interface for getters in devices
 */
public interface DeviceAttributeGetter {

    /**
     *
     * @param device device to get values from
     * @return required values from device parameter
     */
    Object getValue (DeviceEvaluator device);

    /**
     *
     * @param deviceAttribute required device attribute type
     * @return appropriate getter depending on the attribute passed as argument
     */
    static DeviceAttributeGetter create(DeviceAttribute deviceAttribute) {
        // Attributes without a case, including any added later, fall back to DeviceNameGetter. The
        // return type is Object because the core getter returns a List of strings while the others
        // return a String.
        switch (deviceAttribute) {
            case CORE: return new DeviceCoreGetter();
            case VENDOR: return new DeviceVendorGetter();
            case ENDIAN: return new DeviceEndiannessGetter();
            case FPU: return new DeviceFpuGetter();
            case TZ: return new DeviceTzGetter();
            case DSP: return new DeviceDspGetter();
            case FAMILY: return new DeviceFamilyGetter();
            case SUBFAMILY: return new DeviceSubFamilyGetter();
        }
        return new DeviceNameGetter();
    }
}
