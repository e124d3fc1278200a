/*
 * Supplies the toolchain's compiler string; the toolchain getter factory returns it for every
 * attribute except OPTIONS.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public class ToolchainCompilerGetter implements ToolchainAttributeGetter {
    @Override
    public String getValue(Toolchain toolchain) {
        return toolchain.getCompiler();
    }
}
