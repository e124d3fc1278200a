/*
 * Tree row for a bundle of components inside one pack version. It builds one ComponentNode child
 * per component at construction and keeps a reference to the PackNode it belongs to.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class BundleNode extends AbstractMutableTreeTableNode {

  private final BundleItem bundle;

  private final PackNode pack;

  public BundleNode(final BundleItem item, final PackNode parent) {
    super(item);
    this.bundle = item;
    this.pack = parent;
    for (final ComponentItem component : item.getComponents()) {
      // ComponentNode.create picks the node type with or without variants; component labels leave
      // out the class name under a BundleNode because this row already shows it.
      add(ComponentNode.create(component));
    }
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    switch(column)
    {
      case ITEM:
        // Verified bundles get an HTML label with the class coloured and italic; others join class
        // and bundle name with a space.
        if (bundle.packIsVerifiedOnCurrentMcu()) {
          final StringBuilder bundleName = new StringBuilder("<html><i><font color=\"");
          bundleName.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
          bundleName.append("\">");
          bundleName.append(bundle.getPdscClass());
          bundleName.append("</i> ");
          bundleName.append(bundle.getBundle());
          bundleName.append("</html>");
          return bundleName.toString();
        } else {
          return bundle.getPdscClass() + " " + bundle.getBundle();
        }
      case VERSION:
        return this;
      default:
       return ""; 
    }
  }

  @Override
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }

  /**
   * Returns the PackNode passed at construction; this bundle is only a tree child of that node
   * while its pack version is the selected one.
   */
  public PackNode getPack() {
    return pack;
  }

  public String getVersion() {
    return bundle.getVersion();
  }

}
