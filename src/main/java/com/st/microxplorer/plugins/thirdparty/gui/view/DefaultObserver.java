/*
 * Gives empty bodies for these Observer callbacks, so a subclass overrides only the notifications
 * it needs and silently ignores the rest.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

/**
 * Default observer interface implementation.
 *
 */
public abstract class DefaultObserver implements Observer {

    @Override
    public void modelUpdated() {
    }

    /**
     * Both change maps are ignored here, so null or empty maps are harmless.
     */
    @Override
    public void statusChanged(Map<String, Boolean> statesChanged, Map<String, DependencyStatus> dependenciesChanged) {
    }

    @Override
    public void modelReset() {
    }
}
