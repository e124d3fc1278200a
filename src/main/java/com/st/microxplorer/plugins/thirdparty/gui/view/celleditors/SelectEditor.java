/*
 * Supplies the editing widget for a selection cell of the component tree table, chosen by the node
 * type in the cell: a pack node gives its own editor component, a component with variants gives a
 * combo box and one without variants gives a centered check box, each with an item listener bound
 * to the table model and that node.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Manages the editing of the tree table
 *
 */
public class SelectEditor extends AbstractCellEditor implements TableCellEditor {

  /**
   * Tree table whose model the listeners update; the JTable passed to the editing method is not
   * used.
   */
  private final ComponentTreeTable table;

  public SelectEditor(ComponentTreeTable table) {
    this.table = table;
  }

  @Override
  public Object getCellEditorValue() {
    // Returns the editor object itself rather than an edited value.
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int rowInView, int columnInView) {
    if (value instanceof PackNode) {
      final PackNode node = (PackNode) value;

      return node.getComponentForSelectionEditor();
    }

    if (value instanceof ComponentWithVariantsNode) {
      final ComponentWithVariantsNode node = (ComponentWithVariantsNode) value;

      // A new item listener is attached to the box on each call to this method.
      final JComboBox<?> box = node.getComboBoxForEditor(this.table);
      box.addItemListener(
          new ComboBoxListener(box, this.table.getTableModel(), node));
      return box;
    }

    if (value instanceof ComponentWithoutVariantNode) {
      final ComponentWithoutVariantNode node = (ComponentWithoutVariantNode) value;

      final JCheckBox box = node.getCheckBox();
      box.setHorizontalAlignment(JCheckBox.CENTER);
      box.addItemListener(
          new CheckBoxListener(box, this.table.getTableModel(), node));
      return box;
    }

    // Any other cell value is cast to String, so it must be a String or null.
    return new JLabel((String) value);
  }

}
