package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class PackVersionComboBox extends JComboBox<PackItem> {

    /**
     * Builds a new PackVersionEntry for every cell, so each row shows the pack entry panel rather
     * than the item's toString. The one-pixel empty border keeps adjacent entries from touching.
     */
    private static class PackVersionComboBoxRenderer implements ListCellRenderer<PackItem> {

        @Override
        public Component getListCellRendererComponent(JList<? extends PackItem> list, PackItem pack,
                int index, boolean isSelected, boolean cellHasFocus) {
            JPanel panel = new PackVersionEntry(pack);
            panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            return panel;
        }
    }

    private static final Logger LOGGER = LogManager.getLogger(PackVersionComboBox.class);

    /**
     * Constructs a PackVersionComboBox with a node and a tree table
     * 
     * @param node
     *            node to show
     * @param table
     *            tree table
     * @param selectedPack
     *            version to be selected
     */
    public PackVersionComboBox(PackNode node, ComponentTreeTable table, PackItem selectedPack) {
        buildForEditor(node, table, selectedPack);
    }

    /**
     * Constructor for renderer
     * 
     * @param selectedPack
     *            version to be selected
     */
    public PackVersionComboBox(PackItem selectedPack) {
        buildForRenderer(selectedPack);
    }

    /**
     * Build the element to be used as renderer
     * 
     * @param selectedVersion
     *            version to be selected
     */
    private void buildForRenderer(PackItem selectedVersion) {
        setFocusable(false);
        setRenderer(new PackVersionComboBoxRenderer());
        // The renderer combo holds only the selected version, so it can display the version but
        // offers nothing to choose.
        addItem(selectedVersion);
        // selectedVersion must not be null, because logging its name would throw.
        LOGGER.trace("Selected version " + selectedVersion.getPackFullName());
    }

    /**
     * Build the element to be used as editor
     * 
     * @param node
     *            node whose versions can be selected in the combobox
     * @param treeTable
     *            tree table
     * @param selectedVersion
     *            element to be selected at start
     */
    private void buildForEditor(final PackNode node, final ComponentTreeTable treeTable,
            final PackItem selectedVersion) {
        setFocusable(false);
        setRenderer(new PackVersionComboBoxRenderer());

        // The model is filled from a copy of the node's versions, so later changes to that list do
        // not reach this combo.
        List<PackItem> versions = new ArrayList<>(node.getVersions());
        PackItem[] versionList = new PackItem[versions.size()];
        ComboBoxModel<PackItem> model = new DefaultComboBoxModel<>(versions.toArray(versionList));
        setModel(model);
        ComponentTreeTableModel tableModel = treeTable.getTableModel();

        LOGGER.debug("Selected version " + selectedVersion.getPackFullName());
        // The selection is set before the listener is added, so this first selection does not
        // trigger a version change.
        setSelectedItem(selectedVersion);
        addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                LOGGER.debug(
                        Integer.toHexString(System.identityHashCode(PackVersionComboBox.this)) + "/"
                                + e.getStateChange());
                // A change fires DESELECTED for the old item and SELECTED for the new one. Acting
                // only on SELECTED gives a single update per pick.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // This is always the version given when the editor was built, not the last one
                    // picked in this combo.
                    PackItem oldVersion = selectedVersion;
                    PackItem newVersion = (PackItem) getSelectedItem();
                    LOGGER.debug("Selected version " + newVersion.getPackFullName());
                    // The node is updated first, then the table model, then the row is redrawn.
                    node.selectPackVersion(newVersion);
                    tableModel.changePackVersion(oldVersion, newVersion);
                    treeTable.updateNode(node);
                }
            }
        });
    }
}
