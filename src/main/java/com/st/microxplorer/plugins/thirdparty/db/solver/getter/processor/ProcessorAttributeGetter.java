package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.mcu.Context;

public interface ProcessorAttributeGetter {

    /**
     * Get processor attribute value
     * @param context context to retrieve the value from
     * @return processor's required attribute
     */
    String getValue(Context context);

    /**
     *
     * @param processorAttribute getter attribute
     * @return appropriate getter depending on the attribute passed as argument
     */
    static ProcessorAttributeGetter create(ProcessorAttribute processorAttribute) {
        // The switch has no cases, so every attribute gets ProcessorNameGetter. A null attribute
        // still throws NullPointerException.
        switch (processorAttribute) {
        }
        return new ProcessorNameGetter();
    }
}
