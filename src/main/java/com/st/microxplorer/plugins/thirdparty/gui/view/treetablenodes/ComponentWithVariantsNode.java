package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Row of a component with variants: its selection is a variant combo ("Not selected" or one
 * variant). The version shown is the selected variant's, else the component's.
 */
public class ComponentWithVariantsNode extends ComponentNode {

  public ComponentWithVariantsNode(final ComponentItem item) {
    super(item);
  }

  public JComboBox<?> getComboBoxForEditor(final ComponentTreeTable table) {
    return new VariantComboBox(component, table);
  }

  @Override
  public String getVersion() {
    for (final VariantItem variant : component.getVariants()) {
      if (variant.isSelected()) {
        return variant.getVersion();
      }
    }
    return component.getVersion();
  }

  @Override
  public Component getComponentForRenderer() {
    return new VariantComboBox(component);
  }

  @Override
  protected DependencyStatus getDependencyStatus() {
    return component.getDependencyStatus();
  }
}
