/*
 * Draws the item column of the central tree table as a panel holding a label whose text is the
 * node's item-column value and whose icon and styling depend on the node kind. Pack, bundle and
 * component rows show a resolution or verification icon and are styled incompatible when not
 * verified on the current MCU. API rows show whether APIs are selected. Pack rows may also gain a
 * migration icon, and in advanced mode the panel tooltip shows the dependency status.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.Icons;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiListNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.model.DependencyResolutionStatus;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * Renders the first column of the central tree table
 *
 */
public class FirstColumnCellRenderer implements TreeCellRenderer {

  private static final int ICON_SIZE = Icons.ICON_SMALL;

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean selected, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {

    // A fresh panel and label are built on every call, so no state from one row carries into
    // another.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setAlignmentY(Component.CENTER_ALIGNMENT);
    panel.setBackground(tree.getBackground());
    JLabel label = new JLabel();
    panel.add(label);

    label.setForeground(tree.getForeground());
    String tooltipText = "Click to have more details";
    // Values that are not tree-table nodes get an empty label on the tree's background.
    if (value instanceof AbstractMutableTreeTableNode) {

      label.setText((String) ((AbstractMutableTreeTableNode) value).getValueAt(TreeTableColumn.ITEM.ordinal()));
      if (value instanceof PackNode) {
        updateLabelForPack((PackNode) value, label,panel);
      } else if (value instanceof BundleNode) {
        updateLabelForBundle((BundleNode) value, label,panel);
      } else if (value instanceof ComponentNode) {
        updateLabelForComponent((ComponentNode) value, label,panel);
      } else if (value instanceof ApiListNode) {
        updateLabelForApiList((ApiListNode) value, label);
      } else if (value instanceof ApiNode) {
        updateLabelForApi((ApiNode) value, label);
      }
      // For every node kind the label gets this same fixed hint; tooltips set by the helpers go on
      // the panel instead.
      label.setToolTipText("<html>" + tooltipText+"</html>");
    }

    return panel;
  }

  /**
   * Only the node's selected pack item is consulted. On a verified MCU, a downloaded pack shows
   * its resolution icon, or its API usage icon when the resolution is EMPTY, and any other pack
   * status gets an empty-space icon. A pack not verified on the MCU gets the not-verified icon and
   * incompatible styling instead.
   */
  private static void updateLabelForPack(PackNode node, JLabel label,JPanel panel) {
    PackItem pack = node.getSelectedPack();

    if (pack.packIsVerifiedOnCurrentMcu()) {
      switch (pack.getPackStatus()) {
      case DOWNLOADED_WITH_IP_MODE:
      case DOWNLOADED:
        DependencyStatus status = pack.getDependencyStatus();

        DependencyResolutionStatus resolution = status.getResolution();

        if (DependencyResolutionStatus.EMPTY.equals(resolution)) {
          label.setIcon(
              Icons.getApiUsageIcon(pack.hasSelectedApis(), ICON_SIZE));
        } else {
          label.setIcon(Icons.getResolutionIcon(resolution, ICON_SIZE));
        }

        break;
      default:
        label.setIcon(Icons.EMPTY_SPACE.getIcon(ICON_SIZE));

        break;
      }

      // Migration takes priority over the advanced-mode tooltip: a selected, migratable pack gets
      // a 5-pixel gap, the migration icon and a migration hint on the panel.
      if (pack.packIsSelected() && pack.canBeMigrated()) {
        panel.add(Box.createHorizontalStrut(5));
        JLabel migration = new JLabel(IconsList.PackMigration.getIcon(ICON_SIZE));
        panel.setToolTipText("<html><body>This pack can be migrated to a newer version.<br/>Please open the detail panel to access to the migration process.</body></html>");
        panel.add(migration);
      }
      else {
        if (SharedServices.isAdvancedModeEnabled()) {
          panel.setToolTipText(pack.getDependencyStatus().toString());
        }
      }
    } else {
      label.setIcon(Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(ICON_SIZE));
      PackVersionEntry.formatAsIncompatible(label);
    }
  }

  /**
   * The resolution icon is set first and replaced only when the bundle itself is unverified. If
   * the whole pack is unverified, the resolution icon stays but the label is styled incompatible.
   * For example, a verified pack with an unverified bundle shows the not-verified icon.
   */
  private static void updateLabelForBundle(BundleNode node, JLabel label,JPanel panel) {
    BundleItem bundle = (BundleItem) node.getUserObject();

    label.setIcon(Icons.getResolutionIcon(
        bundle.getDependencyStatus().getResolution(), ICON_SIZE));

    if (!bundle.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(label);
    } else if (!bundle.isVerifiedOnCurrentMcu()) {
      label.setIcon(Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(ICON_SIZE));
      PackVersionEntry.formatAsIncompatible(label);
    } else {
      if (SharedServices.isAdvancedModeEnabled()) {
        panel.setToolTipText(bundle.getDependencyStatus().toString());
      }
    }

  }

  /**
   * Same decision as for bundles: an unverified pack keeps the resolution icon with incompatible
   * styling, and an unverified component swaps in the not-verified icon. Only a fully verified
   * component gets the advanced-mode status tooltip.
   */
  private static void updateLabelForComponent(ComponentNode node, JLabel label,JPanel panel) {
    ComponentItem component = (ComponentItem) node.getUserObject();

    label.setIcon(Icons.getResolutionIcon(
        component.getDependencyStatus().getResolution(), ICON_SIZE));

    if (!component.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(label);
    } else if (!component.isVerifiedOnCurrentMcu()) {
      label.setIcon(Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(ICON_SIZE));
      PackVersionEntry.formatAsIncompatible(label);
    } else {
      if (SharedServices.isAdvancedModeEnabled()) {
        panel.setToolTipText(component.getDependencyStatus().toString());
      }
    }
  }

  /**
   * The icon shows whether this API is selected, and incompatible styling follows the owning
   * pack's MCU verification.
   */
  private static void updateLabelForApi(ApiNode node, JLabel label) {
    label.setIcon(Icons.getApiUsageIcon(node.isSelected(), ICON_SIZE));

    if (!node.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(label);
    }
  }

  /**
   * The icon uses the node's hasSelectedApis result, and no verification styling is applied.
   */
  private static void updateLabelForApiList(ApiListNode node, JLabel label) {
    label.setIcon(
        Icons.getApiUsageIcon(node.hasSelectedApis(), ICON_SIZE));

  }
}
