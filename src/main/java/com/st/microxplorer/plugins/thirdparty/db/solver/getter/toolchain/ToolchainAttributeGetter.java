package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public interface ToolchainAttributeGetter {

    /**
     *
     * @param toolchain object to extract required value from
     * @return attribute from toolchain parameter defined in the implementation
     */
    String getValue (Toolchain toolchain);

    /**
     *
     * @param attribute required getter attribute
     * @return getter for attribute passed as argument
     */
    static ToolchainAttributeGetter create(ToolchainAttribute attribute){
        // Only OPTIONS has its own getter. Every other attribute falls back to
        // ToolchainCompilerGetter.
        switch (attribute){
            case OPTIONS: return new ToolchainOptionsGetter();
        }
        return new ToolchainCompilerGetter();
    }
}
