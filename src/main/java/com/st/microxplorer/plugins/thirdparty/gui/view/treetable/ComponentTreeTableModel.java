/*
 * Swing tree-table model that shows software packs with their bundles, components and APIs, and
 * turns user edits into calls on listeners. The static create method picks one of three states
 * from the controller. With no controller there is no tree. A failed integrity check gives an
 * empty model flagged as failed. Otherwise the root is built from the controller's item tree, with
 * one PackNode per global pack name. Cell values come from the nodes themselves. This class
 * decides which cells are editable and, when a checkbox, variant combo or version combo changes,
 * forwards the change to every registered listener, and for versions to the controller as well.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.EmptyController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ItemTree;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.EmptyPackNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class ComponentTreeTableModel extends DefaultTreeTableModel {

  private static final Logger LOGGER =
      Logger.getLogger(ComponentTreeTableModel.class.getName());

  /**
   * Starts true and changes only in create, which copies the item tree's own emptiness after
   * building a root; the null-controller and failed-integrity cases leave it true.
   */
  private boolean isEmpty = true;

  private final List<ComponentTreeTableListener> listeners;

  /**
   * Set only by the listeners-only constructor, which create uses when the controller reports a
   * failed integrity check.
   */
  private boolean integrityCheckFailed = false;

  /**
   * Package-visible; it is the EmptyController singleton after a failed integrity check and null
   * when create received a null controller.
   */
  final FilterController controller;

  private ComponentTreeTableModel(FilterController controller,
      final DefaultMutableTreeTableNode rootNode,
      final List<ComponentTreeTableListener> listeners) {
    super(rootNode);
    this.controller = controller;
    this.listeners = listeners;
  }

  /**
   * No root is passed to super, so this model has no root node at all.
   */
  private ComponentTreeTableModel(
      final List<ComponentTreeTableListener> listeners) {
    this.listeners = listeners;
    this.controller = EmptyController.getInstance();
    integrityCheckFailed = true;
  }
  
  /**
   * One column per TreeTableColumn constant; column indexes are mapped back through
   * TreeTableColumn.valueOf.
   */
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return TreeTableColumn.valueOf(columnIndex).getName();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return TreeTableColumn.valueOf(columnIndex).getType();
  }

  public boolean isEmpty() {
    return isEmpty;
  }

  /**
   * Only pack and component rows can be edited. On a pack row, the version cell is editable when
   * no component of the selected version is selected and at least two versions exist. The
   * selection cell is editable while the pack is not downloaded. On a component row, only the
   * selection cell can be edited, and only for a downloaded pack that is not integrated. A
   * component without variants must also be verified on the current MCU and enabled.
   */
  @Override
  public boolean isCellEditable(Object node, int columnIndex) {
    boolean isEditable = false;
    final TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    if (node instanceof PackNode) {
      final PackNode packNode = (PackNode) node;
      final PackItem packItem = packNode.getSelectedPack();
      if (column == TreeTableColumn.VERSION) {
        isEditable =
            !packItem.hasSelectedComponents()
                && packNode.getVersions().size() > 1;
      } else if (column == TreeTableColumn.SELECTION) {
        isEditable = !packItem.packIsDownloaded();
      }
      LOGGER.debug(packItem.getPackFullName() + '=' + isEditable);
    } else if (node instanceof ComponentNode) {
      final ComponentNode componentNode = (ComponentNode) node;
      final ComponentItem component =
          (ComponentItem) componentNode.getUserObject();
      if ((column == TreeTableColumn.SELECTION)
          && component.packIsDownloaded()
          && !component.packIsIntegrated()) {
        final List<VariantItem> variants = component.getVariants();
        if (variants.isEmpty()) {
          isEditable =
              component.packIsVerifiedOnCurrentMcu() && component.isEnabled();
        } else {
          isEditable = true;
        }
        LOGGER.debug(component.getId() + '=' + isEditable);
      }
    }
    return isEditable;
  }

  /**
   * Component, API and empty-pack nodes count as leaves whatever their child count; every other
   * node, including the root, packs, bundles and API lists, is treated as a branch.
   */
  @Override
  public boolean isLeaf(final Object node) {
    return (node instanceof ComponentNode || node instanceof ApiNode
        || node instanceof EmptyPackNode);
  }

  /**
   * Values come from the node's own getValueAt; an object that is not such a node shows as an
   * empty string.
   */
  @Override
  public Object getValueAt(final Object node, final int columnIndex) {
    if (node instanceof AbstractMutableTreeTableNode) {
      return ((AbstractMutableTreeTableNode) node).getValueAt(columnIndex);
    } else {
      return "";
    }
  }

  /**
   * The controller records the new version under the pack's global name before listeners run;
   * listeners receive the new version first and the old one second, the reverse of this method's
   * parameter order.
   */
  public void changePackVersion(PackItem oldVersion, PackItem newVersion) {
    final String globalPackName = newVersion.getPackGlobalName();
    controller.setSelectedPackVersion(globalPackName,
        newVersion.getPackVersion());

    for (final ComponentTreeTableListener listener : listeners) {
      listener.changePackVersion(newVersion, oldVersion);
    }
  }

  public void checkboxSetValueAt(final boolean selected,
      final ComponentWithoutVariantNode node) {
    final ComponentItem component = (ComponentItem) node.getUserObject();
    changeComponentState(component.getId(), selected);
  }

  /**
   * A variant change is sent as two events, the deselect for the previous variant always reaching
   * listeners before the select for the new one; a selection that is not a VariantItem, such as
   * null, just skips its half.
   */
  public void comboSetValueAt(final Object newSelection,
      final Object previousSelection, final ComponentWithVariantsNode node) {
    LOGGER.debug("NEW SELECTION: " + newSelection + " -- NODE: " + node);
    if (previousSelection instanceof VariantItem) {
      final VariantItem item = (VariantItem) previousSelection;
      changeComponentState(item.getId(), false);
    } else {
      LOGGER.debug("Nothing to unselect");
    }
    if (newSelection instanceof VariantItem) {
      final VariantItem item = (VariantItem) newSelection;
      changeComponentState(item.getId(), true);
    } else {
      LOGGER.debug("Nothing to select");
    }
  }

  public boolean integrityCheckFailed() {
    return integrityCheckFailed;
  }

  /**
   * The model keeps the caller's list object, so listeners added to that list later are notified
   * too, in list order.
   */
  private void changeComponentState(final String id, final boolean selected) {
    for (final ComponentTreeTableListener listener : listeners) {
      listener.changeComponentState(id, selected);
    }
  }

  public static ComponentTreeTableModel create(final FilterController controller,
      final List<ComponentTreeTableListener> listeners) {
    ComponentTreeTableModel model = null;
    // A null controller yields a model with a null root and a null controller field.
    if( null == controller){
      model = new ComponentTreeTableModel(controller, null, listeners);
    } else if (controller.integrityCheckFailed()) {
      model = new ComponentTreeTableModel( listeners);
    } else {
      final ItemTree tree = controller.getItemTree();
      model = new ComponentTreeTableModel(controller, createTree(controller, tree), listeners);
      // Emptiness is taken from the whole item tree, including packs that createTree skipped.
      model.isEmpty = tree.isEmpty();
      LOGGER.debug("Model contains " + tree.getPackCount() + " packs");
    }
    return model;
  }

  /**
   * Groups packs by global name: the first version seen creates a PackNode under the root, and
   * each later version with that name is added to the same node. For example packs A 1.0, B 2.0
   * and A 1.1 give two root children, A holding two versions and B one. Root children keep the
   * order in which each name first appears, and a null tree gives a root with no children.
   */
  private static DefaultMutableTreeTableNode createTree(final FilterController controller, ItemTree tree) {
    final DefaultMutableTreeTableNode root = new DefaultMutableTreeTableNode();
    final Map<String, PackNode> nodes = new HashMap<String, PackNode>();
    if (tree != null) {
      for (final PackItem item : tree.getPacks()) {
          if(item.packIsIntegrated() && !item.packIsVerifiedOnCurrentMcu() ){
            // we don't show the pack, because it is already integrated in the plugin,
            // and it doesn't impact this mcu
            continue;
          }
          final String packGlobalName = item.getPackGlobalName();
          if (nodes.containsKey(packGlobalName)) {
              nodes.get(packGlobalName).addPackVersion(item);
          } else {
              final PackNode packNode = new PackNode(item,controller);
              nodes.put(packGlobalName, packNode);
              root.add(packNode);
          }
      }
    }
    return root;
  }


}
