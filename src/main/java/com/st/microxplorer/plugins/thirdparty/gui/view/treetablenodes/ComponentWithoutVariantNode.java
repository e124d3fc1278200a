package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * Row of a component without variants: its selection is a check box. A fresh check box is given on
 * each call, so the renderer's disabling and the editor's listener never stick to another cell.
 */
public class ComponentWithoutVariantNode extends ComponentNode {

  public ComponentWithoutVariantNode(final ComponentItem item) {
    super(item);
  }

  public JCheckBox getCheckBox() {
    final JCheckBox box = new JCheckBox();
    box.setSelected(component.isSelected());
    box.setOpaque(false);
    return box;
  }

  @Override
  public String getVersion() {
    return component.getVersion();
  }

  @Override
  public Component getComponentForRenderer() {
    return getCheckBox();
  }

  @Override
  protected DependencyStatus getDependencyStatus() {
    return component.getDependencyStatus();
  }
}
