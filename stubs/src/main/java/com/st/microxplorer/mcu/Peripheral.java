package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's peripheral IP, e.g. name "I2C" and instance name "I2C1".
 */
public class Peripheral extends IP {
    public Peripheral(String name, String instanceName) {
        super(name, instanceName);
    }
}
