/*
 * Evaluator used when there is no MCU: it matches every matcher set and allows every pack. It
 * reports a fixed dummy string for name, family, sub-family and vendor, has no cores and reports
 * no trust-zone support.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DummyDeviceEvaluator implements DeviceEvaluator {

    private static final String DUMMY = "dummy";

    @Override
    public boolean matches(Set<DeviceMatcher> deviceAttributes, EvaluationContext accept) {
        return true;
    }

    @Override
    public String getName() {
        return DUMMY;
    }

    @Override
    public boolean isDummy() {
        return true;
    }

    @Override
    public List<String> getCores() {
        // Empty rather than null, so callers can iterate the cores without a check.
        return Collections.emptyList();
    }

    @Override
    public String getFamily() {
        return DUMMY;
    }

    @Override
    public String getSubFamily() {
        return DUMMY;
    }

    @Override
    public boolean isTrustZoneAvailable() {
        return false;
    }

    @Override
    public String getVendor() {
        return DUMMY;
    }

    @Override
    public boolean allowsPack(ModelPack modelPack) {
        return true;
    }
}
