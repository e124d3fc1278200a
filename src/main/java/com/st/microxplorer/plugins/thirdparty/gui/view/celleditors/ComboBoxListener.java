package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Carries a variant choice to the table model, with the previously chosen entry so that the model
 * can unselect it first.
 */
class ComboBoxListener implements ItemListener {

  private final ComponentTreeTableModel model;
  private final ComponentWithVariantsNode node;
  private Object previousSelection;

  ComboBoxListener(JComboBox<?> box, ComponentTreeTableModel model, ComponentWithVariantsNode node) {
    this.model = model;
    this.node = node;
    this.previousSelection = box.getSelectedItem();
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // A change fires DESELECTED for the old entry, then SELECTED for the new one; only the second
    // is acted upon.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      final Object newSelection = e.getItem();
      model.comboSetValueAt(newSelection, previousSelection, node);
      previousSelection = newSelection;
    }
  }
}
