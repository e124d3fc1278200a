/*
 * Leaf row for one API of a pack; label, version and selection state are read from the ApiItem on
 * each call rather than stored.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class ApiNode extends AbstractMutableTreeTableNode {

  private final ApiItem api;

  public ApiNode(final ApiItem api) {
    // The item is also the user object, so callers of getUserObject see the same ApiItem.
    super(api);
    this.api = api;
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    switch(column)
    {
      case ITEM:
      {
        // Only APIs verified on the current MCU get the HTML label with the class name italic and
        // in the class colour; others show plain class and group text joined by a space.
        if (api.packIsVerifiedOnCurrentMcu()) {
                final StringBuilder name = new StringBuilder("<html><body>");
                name.append("<i><font color=\"");
                name.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
                name.append("\">");
                name.append(api.getPdscClass());
                name.append("</font></i> ");
                name.append(api.getGroup());
                name.append("</body></html>");
                return name.toString();
        } else {
                return api.getPdscClass() + " " + api.getGroup();
        }                
      }
      case VERSION:
        // The version column holds the node itself, from which getVersion and isSelected can be
        // read.
        return this;
      default:
       return ""; 
    }
  }

  @Override
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }
  public String getVersion() {
    return api.getVersion();
  }
  
  public boolean isSelected() {
    return api.isSelected();
  }
  
  public boolean packIsVerifiedOnCurrentMcu() {
    return api.packIsVerifiedOnCurrentMcu();
  }

}
