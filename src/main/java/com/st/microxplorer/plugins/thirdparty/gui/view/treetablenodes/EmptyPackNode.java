package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * Leaf shown under a pack version that has no component (or none left by the filters). It has no
 * user object, so a click on it shows nothing.
 */
public class EmptyPackNode extends AbstractMutableTreeTableNode {

  private static final String TEXT = "<html><i>No component in this pack version</i></html>";

  public EmptyPackNode() {
    super(null, false);
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    // Every other column, the component id included, is an empty string.
    return TreeTableColumn.valueOf(columnIndex) == TreeTableColumn.ITEM ? TEXT : "";
  }

  @Override
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }
}
