/*
 * Keeps the MCU's name, cores and family from McuEvaluator but matches no matcher set and allows
 * no pack. Both overrides are final, so subclasses cannot reopen them.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.Set;

/**
 * This evaluator disables a family
 */
public class DisabledFamilyEvaluator extends McuEvaluator {
    public DisabledFamilyEvaluator(Mcu mcu) {
        super(mcu);
    }

    @Override
    public final boolean matches(Set<DeviceMatcher> deviceAttributes, EvaluationContext accept) {
        return false;
    }

    @Override
    public final boolean allowsPack(ModelPack modelPack) {
        return false;
    }

}
