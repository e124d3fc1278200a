package com.st.microxplorer.mcu;

import java.util.List;

import com.st.components.pdscmanager.xml.apis.Api;

/**
 * Stands in for the host program's description of one mode of a software pack: its components,
 * its APIs and its repository.
 */
public interface SwPackModeDescription {
    String getModeName();

    void setRepository(String path);

    boolean addComponentDescription(Object component, String refParam, String initialValue, String defaultValue);

    List<SwPackComponentDescription> getComponentDescriptions();

    void addApiDescriptions(List<Api> apis);

    List<SwPackApiDescription> getApiDescriptions();

    String getComponentVendor(String group, String subGroup, String variant);
}
