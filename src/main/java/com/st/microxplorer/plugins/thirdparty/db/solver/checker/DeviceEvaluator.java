/*
 * Describes the device that conditions are matched against: name, cores, family, sub-family,
 * vendor and isTrustZoneAvailable. It also says whether a set of device matchers matches it and
 * whether a pack is allowed. Both create methods return a dummy evaluator when there is no MCU.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.List;
import java.util.Set;

/**
 * Check if a device match a list of requirements
 */
public interface DeviceEvaluator {

    boolean matches(Set<DeviceMatcher> deviceAttributes, EvaluationContext accept);

    String getName();

    boolean isDummy();
    List<String> getCores();
    String getFamily();
    String getSubFamily();

    boolean isTrustZoneAvailable();

    String getVendor();

    boolean allowsPack(ModelPack modelPack);

    static DeviceEvaluator create(Mcu mcu) {
        if (mcu == null) {
            return new DummyDeviceEvaluator();
        } else {
            return new McuEvaluator(mcu);
        }
    }

    /**
     * With a context, an MP1-family MCU gets MP1Evaluator, an L5-family MCU with
     * getTrustZoneEnable set gets an evaluator that rejects everything, and any other MCU gets an
     * evaluator whose cores come from the context. Family strings are compared exactly, case
     * included.
     */
    static DeviceEvaluator create(Mcu mcu, Context context) {
        if (mcu == null) {
            return new DummyDeviceEvaluator();
        } else {
            String family = mcu.getFamily();
            if (family.equals("STM32MP1")) {
                return new MP1Evaluator(mcu);
            } else if ((family.equals("STM32L5")) && (mcu.getTrustZoneEnable())) {
                return new DisabledFamilyEvaluator(mcu);
            } else {
                return new McuContextEvaluator(mcu, context);
            }
        }
    }
}
