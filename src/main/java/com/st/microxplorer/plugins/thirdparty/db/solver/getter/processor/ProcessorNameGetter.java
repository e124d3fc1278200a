/*
 * Supplies the context's core name; the processor getter factory returns it for every attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.mcu.Context;

public class ProcessorNameGetter implements ProcessorAttributeGetter{
    @Override
    public String getValue(Context context) {
        return context.getCoreName();
    }
}
