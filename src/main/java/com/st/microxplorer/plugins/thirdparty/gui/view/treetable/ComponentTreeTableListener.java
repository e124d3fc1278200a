package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;

/**
 * Listener of component tree table events.
 */
public interface ComponentTreeTableListener
{
    /**
     * The selection state of a component has changed.
     * 
     * @param componentId the component unique id
     * @param selected the new selection state
     */
    void changeComponentState(String componentId, boolean selected);

    /**
     * A pack has to be downloaded.
     * 
     * @param packFullName the full name of the pack to be downloaded.
     */
    void downloadPack(String packFullName);

    /**
     * Details and dependencies of a component must be displayed.
     * 
     * @param item component to show information for
     */
    void showDetailsAndDependencies(AbstractItem item);

    /**
     * Details and dependencies of a component must be displayed.
     * 
     * @param item API to show information for
     */
    void showDetailsAndDependencies(ApiItem item);

    /**
     * Change pack version
     * 
     * @param newPack pack item with the chosen new version.
     * @param oldPack pack item with current version.
     */
    void changePackVersion(PackItem newPack, PackItem oldPack);

}
