/*
 * Abstract base for component rows. Subclasses for components with and without variants supply the
 * version, the renderer component and the dependency status, while this class builds the column
 * values they share. The static create chooses the subclass according to whether the component
 * lists any variants.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public abstract class ComponentNode extends AbstractMutableTreeTableNode {
  final ComponentItem component;

  protected ComponentNode(final ComponentItem item) {
    // allowsChildren is false, so components are leaves in the node API too.
    super(item, false);
    this.component = item;
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    switch(column)
    {
      case ITEM:
        {
        StringBuilder name = new StringBuilder("<html>");
      // Under a bundle the class name is dropped because the bundle row shows it; under a pack it
      // is shown coloured and italic.
      if (!(getParent() instanceof BundleNode)) {
          name.append("<i><font color=\"");
          name.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
          name.append("\">");
          name.append(component.getPdscClass());
          name.append("</font></i> ");
      }
      // Peripherals show only the subgroup and drivers only the group. Other components show group
      // / subgroup, so group X with subgroup Y gives X / Y, and an empty subgroup gives just X.
      if (component.isPeripheral()) {
          name.append(component.getSubGroup());
      } else if (component.isDriver()) {
          name.append(component.getGroup());
      } else {
          name.append(component.getGroup());
          final String subgroup = component.getSubGroup();
          if (!subgroup.isEmpty()) {
              name.append(" / ");
              name.append(subgroup);
          }
      }

      name.append("</html>");
      return name.toString();
      }      
      case SELECTION:
      case VERSION:
        // Both the selection and version columns hold the node itself, so their editors and
        // renderers get the whole node.
        return this;
      case COMPONENT_ID: {
      // Without variants the component's own id is shown. With variants it is the first selected
      // variant's id, or, when none is selected, all variant ids joined by commas, so unselected
      // variants a and b give a,b.
      if (component.getVariants().isEmpty()) {
              return component.getId();
      } else {
              final List<String> idList = new ArrayList<String>();
              for (final VariantItem item : component.getVariants()) {
                      if (item.isSelected()) {
                              return item.getId();
                      } else {
                              idList.add(item.getId());
                      }
              }
              return StringUtils.join(idList, ",");
      }
    }
      
      default:
       return ""; 
    }
  }

  @Override
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }

  public abstract String getVersion();

  public abstract Component getComponentForRenderer();

  protected abstract DependencyStatus getDependencyStatus();

  /**
   * Creates the node matching the item: with or without variants.
   */
  public static ComponentNode create(final ComponentItem item) {
    if (item.getVariants().isEmpty()) {
      return new ComponentWithoutVariantNode(item);
    } else {
      return new ComponentWithVariantsNode(item);
    }
  }
  

}
