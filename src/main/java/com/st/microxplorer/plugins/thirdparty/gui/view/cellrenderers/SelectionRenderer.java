/*
 * Renders the selection column: pack rows get the pack node's own component, and components with
 * variants get the node's renderer component. Components without variants get the node's check
 * box, centered, with a tooltip and enabled state taken from the pack and component state.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * renders selection as combobox or checkbox
 *
 */
public class SelectionRenderer extends DefaultTableCellRenderer {

  public static final String PACK_TO_INSTALL_MESSAGE = "The pack has to be installed (without errors) to select that component";

  public static final String PACK_NOT_VERIFIED = "The pack cannot be used on the current MCU";

  public static final String PACK_WITH_ERRORS = "The pack cannot be used as it contains errors";

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

    if (value instanceof PackNode) {
      final PackNode node = (PackNode) value;

      return node.getComponentForSelectionRenderer(this);

    } else if (value instanceof ComponentWithVariantsNode) {

      ComponentWithVariantsNode node = (ComponentWithVariantsNode) value;
      return node.getComponentForRenderer();
    } else if (value instanceof ComponentWithoutVariantNode) {

      ComponentWithoutVariantNode node = (ComponentWithoutVariantNode) value;
      final ComponentItem component = (ComponentItem)node.getUserObject();
      final JCheckBox box = node.getCheckBox();
      box.setHorizontalAlignment(JCheckBox.CENTER);

      // Tooltip reasons are checked in order, so a pack that is both not downloaded and unverified
      // shows only the install message.
      if (!component.packIsDownloaded()) {
        box.setToolTipText(PACK_TO_INSTALL_MESSAGE);
      } else if (!component.packIsVerifiedOnCurrentMcu()) {
        box.setToolTipText(PACK_NOT_VERIFIED);
      } else if (component.packHasErrors()) {
        box.setToolTipText(PACK_WITH_ERRORS);
      }

      // The box is disabled for any blocking reason, including an integrated pack or a disabled
      // component, which set no tooltip here. For example, a downloaded, verified pack with errors
      // yields PACK_WITH_ERRORS and a disabled box.
      if (component.packIsIntegrated() || !component.isEnabled()
          || !component.packIsDownloaded()
          || !component.packIsVerifiedOnCurrentMcu() || component.packHasErrors()) {
        box.setEnabled(false);
      }
      return box;

    }

    // Other values get the renderer itself, which this call does not configure.
    return this;
  }

}
