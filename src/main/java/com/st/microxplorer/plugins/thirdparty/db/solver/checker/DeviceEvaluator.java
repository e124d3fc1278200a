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

    /**
     * A null Mcu gives the dummy evaluator, which matches every attribute set and allows every
     * pack.
     */
    static DeviceEvaluator create(Mcu value) {
        if (value == null) {
            return new DummyDeviceEvaluator();
        } else {
            return new McuEvaluator(value);
        }
    }

    /**
     * A null Mcu gives the dummy evaluator. STM32MP1 gets the MP1 pack check, STM32L5 with
     * TrustZone enabled matches nothing, and all others use only the context's core.
     */
    static DeviceEvaluator create(Mcu value, Context context) {
        if (value == null) {
            return new DummyDeviceEvaluator();
        } else {
            String family = value.getFamily();
            // The family must not be null, since equals is called on it.
            if (family.equals("STM32MP1")) {
                return new MP1Evaluator(value);
            } else if ((family.equals("STM32L5")) && (value.getTrustZoneEnable())) {
                return new DisabledFamilyEvaluator(value);
            } else {
                return new McuContextEvaluator(value, context);
            }
        }
    }
}
