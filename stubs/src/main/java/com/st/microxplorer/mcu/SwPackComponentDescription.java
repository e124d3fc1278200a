package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's description of a selected software-pack component.
 */
public interface SwPackComponentDescription {
    String getVendor();

    String getGroup();

    String getSubgroup();

    String getVariant();

    String getRefParamName();
}
