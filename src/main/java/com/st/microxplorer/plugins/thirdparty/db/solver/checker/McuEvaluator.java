/*
 * Reads name, family, sub-family and trust-zone availability from an MCU and matches a matcher set
 * by asking each matcher to match this evaluator. Its core list is either the MCU's own or one
 * passed in by a subclass. Every pack is allowed.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Check if a device match a list of requirements, using MCU only
 * Context is cores available
 */
public class McuEvaluator implements DeviceEvaluator {

    protected final Mcu mcu;
    private final List<String> cores;


    public  McuEvaluator(Mcu mcu) {
        this(mcu, getCores(mcu));
    }

    protected  McuEvaluator(Mcu mcu, List<String> cores) {
        this.mcu = mcu;
        this.cores = cores;
    }

    /**
     * Every matcher must pass; the first failure stops the scan and an empty set matches. The
     * accept context is not used here.
     */
    @Override
    public boolean matches(Set<DeviceMatcher> deviceAttributes, EvaluationContext accept) {
        for (DeviceMatcher deviceMatcher: deviceAttributes) {
            if (!deviceMatcher.matches(this)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return mcu.getName();
    }

    @Override
    public boolean isDummy() {
        return false;
    }

    @Override
    public List<String> getCores() {
        return cores;
    }

    @Override
    public String getFamily() {
        return mcu.getFamily();
    }

    @Override
    public String getSubFamily() {
        return mcu.getMcuSubFamily();
    }

    @Override
    public boolean isTrustZoneAvailable() {
        return mcu.getTrustZoneAvailable();
    }

    @Override
    public String getVendor() {
        // Fixed vendor string, the same for every MCU.
        return "STMicroelectronics";
    }

    /**
     * Copies mcu.getCores() so the list can be extended. When the MCU lists no cores, the single
     * name from getCore() is added, giving a one-element list.
     */
    private static List<String> getCores(Mcu mcu) {
        List<String> mcuCores = new ArrayList<>(mcu.getCores());
        if (mcuCores.isEmpty()) {
            // Fall back to the unique core name
            mcuCores.add(mcu.getCore());
        }
        return mcuCores;

    }

    @Override
    public boolean allowsPack(ModelPack modelPack) {
        return true;
    }

}
