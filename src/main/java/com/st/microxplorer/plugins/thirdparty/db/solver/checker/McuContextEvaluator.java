package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * Check if a device match a list of requirements, using MCU and context
 * Context is only used to locate the core to use
 */
public class McuContextEvaluator extends McuEvaluator implements DeviceEvaluator {

    /**
     * The core list holds only the context's core, so core matchers see that single core even if
     * the MCU has several.
     */
    public McuContextEvaluator(Mcu mcu, Context context) {
        super(mcu, getCores(context));
    }

    private static final List<String> getCores(Context context) {
        List<String> cores = new ArrayList<>(1);
        cores.add(context.getCoreName());
        return cores;
    }
}
