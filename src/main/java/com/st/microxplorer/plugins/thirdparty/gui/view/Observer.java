package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

/**
 * Listener of a model. modelUpdated: the packs or components changed (reload). statusChanged:
 * selection states and dependency statuses changed, both keyed by component id. modelReset: the
 * model was rebuilt from scratch.
 */
public interface Observer {

    void modelUpdated();

    void statusChanged(Map<String, Boolean> statesChanged, Map<String, DependencyStatus> dependenciesChanged);

    void modelReset();
}
