/*
 * Turns a device's core names into a new list of normalized strings. The list has one entry per
 * core, in the same order, each produced by formatCore.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceCoreGetter implements DeviceAttributeGetter {

    private static final Pattern CORTEX = Pattern.compile("Cortex-(\\w+\\+?)", Pattern.CASE_INSENSITIVE);

    @Override
    public Object getValue(DeviceEvaluator device) {
        List<String> mcuCores = device.getCores();
        List<String> formattedCores = new ArrayList<>(mcuCores.size());
        for (String core : mcuCores) {
            formattedCores.add(formatCore(core));
        }
        return formattedCores;
    }

    /**
     * Takes the first "Cortex-" match in any letter case and rebuilds it with a fixed prefix and
     * an upper-cased suffix, dropping the text around it. For example, "arm cortex-m0+" gives
     * "Cortex-M0+". A name with no match, such as "riscv", is upper-cased whole to "RISCV".
     */
    private static String formatCore(String core) {
        Matcher m = CORTEX.matcher(core);
        if (m.find()) {
            return "Cortex-" + m.group(1).toUpperCase();
        }
        return core.toUpperCase();
    }
}
