/*
 * Holds one check box, its table model and its component node, all set once at construction; every
 * item event hands the box's state and that node to the model's check box update.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Carries a tick or untick of a component's check box to the table model.
 */
class CheckBoxListener implements ItemListener {

  private final JCheckBox box;
  private final ComponentTreeTableModel model;
  private final ComponentWithoutVariantNode node;

  CheckBoxListener(JCheckBox box, ComponentTreeTableModel model, ComponentWithoutVariantNode node) {
    this.box = box;
    this.model = model;
    this.node = node;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // The box is read instead of the event, so a SELECTED or a DESELECTED event both pass the
    // state after the change.
    model.checkboxSetValueAt(box.isSelected(), node);
  }
}
