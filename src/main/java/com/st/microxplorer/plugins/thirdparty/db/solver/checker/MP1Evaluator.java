/*
 * Acts as McuEvaluator except in deciding whether a pack is allowed. allowsPack looks up each
 * component's condition through the pack's solver and allows the pack once an accepted item that
 * deals with devices is verified by an inner evaluator. That inner evaluator only asks whether a
 * family matcher names the MP1 family, so a pack is allowed by its family claims alone.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.Iterator;
import java.util.Set;

/**
 * Exception for Mcu of the MP1 family
 * An extra verification of the pack is needed here
 */
public class MP1Evaluator extends McuEvaluator {
    /**
     * Built once around the same MCU and used only by allowsPack.
     */
    private final InternalMP1Evaluator internalEvaluator;

    private class InternalMP1Evaluator extends McuEvaluator {

        public InternalMP1Evaluator(Mcu mcu) {
            super(mcu);
        }

        /**
         * Passes if any FAMILY matcher has exactly the MP1 value, ignoring every other matcher and
         * the accept context; an empty set fails. Example: a set of FAMILY=MP1 plus a matcher on
         * another attribute passes even if that other matcher would fail.
         */
        @Override
        public boolean matches(Set<DeviceMatcher> deviceAttributes, EvaluationContext accept) {
            boolean result = false;

            for (DeviceMatcher deviceMatcher: deviceAttributes) {
                if (DeviceAttribute.FAMILY.equals(deviceMatcher.getAttribute())) {
                    if ("STM32MP1".equals(deviceMatcher.getValue())) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    public MP1Evaluator(Mcu mcu) {
        super(mcu);
        internalEvaluator = new InternalMP1Evaluator(mcu);
    }

    /**
     * Scans components in order and stops at the first hit. Components whose condition is unknown
     * to the solver, or does not deal with devices, are skipped, so a pack with no such component
     * is refused. Items are checked in the ACCEPT context.
     */
    @Override
    public boolean allowsPack(ModelPack pack) {
        boolean allowed = false;

        // Check if at least one component is compatible with the MP1 family
        // If no condition dealing with devices, consider as not allowed
        // If at least one accepted condition part matches FAMILY=STM32MP1, it is allowed

        ConditionSolverInterface solver = pack.getSolver();
        for (ModelComponent component: pack.getComponents()) {
            EvaluatedCondition condition = solver.getCondition(component.getCondition());
            if ((condition != null) && (condition.dealsWithDevices())) {
                Iterator<EvaluatedConditionItem> iterator = condition.getAcceptedItems().iterator();
                while (iterator.hasNext()) {
                    EvaluatedConditionItem item = iterator.next();
                    if ((item.dealsWithDevices()) && (item.isVerified(internalEvaluator, EvaluationContext.ACCEPT))) {
                        allowed = true;
                        break;
                    }
                }
            }
            // Needed because the inner break only leaves the item loop.
            if (allowed) {
                break;
            }
        }
        return allowed;
    }
}
