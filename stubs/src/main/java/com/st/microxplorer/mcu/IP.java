package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's IP: the base of every block of an MCU (peripheral,
 * middleware, third-party pack), with a name, an instance name, its modes and its Mcu.
 */
public class IP {
    private final String name;
    private String instanceName;
    private Mcu mcu;
    private final List<Mode> availableModes = new ArrayList<>();

    public IP(String name, String instanceName) {
        this.name = name;
        this.instanceName = instanceName;
    }

    public String getName() {
        return name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /** The live list of modes; a start adds modes to it. */
    public List<Mode> getAvailableModes() {
        return availableModes;
    }

    public Mcu getMcu() {
        return mcu;
    }

    void setMcu(Mcu mcu) {
        this.mcu = mcu;
    }
}
