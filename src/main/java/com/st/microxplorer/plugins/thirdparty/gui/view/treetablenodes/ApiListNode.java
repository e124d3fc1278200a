/*
 * Tree row grouping the APIs a pack exposes, with one ApiNode child per API of the pack given to
 * the constructor and a fixed italic label.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class ApiListNode extends AbstractMutableTreeTableNode {

  private final PackItem pack;

  public ApiListNode(final PackItem pack) {
    super();
    this.pack = pack;
    for (final ApiItem api : pack.getApis()) {
      add(new ApiNode(api));
    }
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    switch(column)
    {
      case ITEM:
        return "<html><body><i>Exposed APIs</i></body></html>";
       
      case VERSION:
        // The version column holds the node itself rather than text; every other column is blank.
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
   * Delegates to the pack, so the answer follows the pack's current API selection.
   */
  public boolean hasSelectedApis() {
    return pack.hasSelectedApis();
  }

}
