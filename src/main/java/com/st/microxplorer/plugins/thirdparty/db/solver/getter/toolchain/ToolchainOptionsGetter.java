/*
 * Renders the toolchain's options as text through their toString, so the format is whatever that
 * object's type produces; used for OPTIONS.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public class ToolchainOptionsGetter implements ToolchainAttributeGetter {


    public ToolchainOptionsGetter(){ }

    @Override
    public String getValue(Toolchain toolchain) {
        return toolchain.getOptions().toString();
    }
}
