/*
 * Renders the version column of the tree table and returns a different component per node kind. A
 * pack node supplies its own version combo box. Bundle, component and API rows get a padded label,
 * styled incompatible when the pack is not verified on the current MCU. API list rows, components
 * inside a versioned bundle and unrecognised values fall back to the renderer itself.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiListNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * customizes the version column
 *
 */
public class PackVersionRenderer extends DefaultTableCellRenderer {

  private static final Logger LOGGER = LogManager
      .getLogger(PackVersionRenderer.class);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

    if (value instanceof PackNode) {
      final PackNode node = (PackNode) value;

      return node.getComboBoxForRenderer(this);

    } else if (value instanceof BundleNode) {
      final BundleNode node = (BundleNode) value;
      final BundleItem bundle = (BundleItem) node.getUserObject();
      return createVersionLabel(bundle.getVersion(),
          bundle.packIsVerifiedOnCurrentMcu());
    } else if (value instanceof ComponentNode) {
      final ComponentNode componentNode = (ComponentNode) value;
      final TreeTableNode parent = componentNode.getParent();

      // A component under a bundle with a non-empty version gets no label of its own. Under a
      // bundle with an empty version, or under any other parent, the component's own version is
      // shown.
      if (parent instanceof BundleNode) {
        final BundleNode bundleNode = (BundleNode) parent;
        if (!bundleNode.getVersion().isEmpty()) {
             return this;
        }
      }
      final ComponentItem item = (ComponentItem) componentNode.getUserObject();
      return createVersionLabel(componentNode.getVersion(),
          item.packIsVerifiedOnCurrentMcu());

    } else if (value instanceof ApiListNode) {
      return this;
    } else if (value instanceof ApiNode) {
      final ApiNode node = (ApiNode) value;

      return createVersionLabel(node.getVersion(),
          node.packIsVerifiedOnCurrentMcu());
    } else if (value != null) {
      // Unrecognised non-null values are only logged at debug level by class name; null also falls
      // through to returning the renderer.
      LOGGER.debug(value.getClass().getSimpleName());
    }
    return this;
  }

  /**
   * Wraps the version text in a label with a 2-pixel empty border on every side.
   */
  private static JLabel createVersionLabel(String version,
      boolean packIsVerifiedOnCurrentMcu) {
    final JLabel versionLabel = new JLabel(version);
    versionLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    if (!packIsVerifiedOnCurrentMcu) {
      PackVersionEntry.formatAsIncompatible(versionLabel);
    }
    return versionLabel;
  }
}
