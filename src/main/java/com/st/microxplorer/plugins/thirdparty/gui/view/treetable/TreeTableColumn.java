package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.view.celleditors.SelectEditor;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.PackVersionRenderer;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.SelectionRenderer;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Columns of the pack tree table, in model order (the ordinal is the model column index). ITEM is
 * the tree column, drawn by the tree renderer set on the table; VERSION and SELECTION cells hold
 * the node itself and get their own renderer and editor.
 */
public enum TreeTableColumn
{
    ITEM("Pack / Bundle / Component", String.class, 250, Integer.MAX_VALUE),
    VERSION("Version", Object.class, 120, 250),
    SELECTION("Selection", Object.class, 110, 200),
    COMPONENT_ID("ID", String.class, 50, 300);

    private final String name;
    private final Class<?> type;
    private final int minWidth;
    private final int maxWidth;

    TreeTableColumn(String name, Class<?> type, int minWidth, int maxWidth)
    {
        this.name = name;
        this.type = type;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }

    /** Column for a model column index. */
    public static TreeTableColumn valueOf(int columnIndex)
    {
        return values()[columnIndex];
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getType()
    {
        return type;
    }

    public boolean hasEditor()
    {
        return this == VERSION || this == SELECTION;
    }

    /** A new editor for this column of the given table, or null for a column without editor. */
    public TableCellEditor getEditorInstance(ComponentTreeTable table)
    {
        switch (this)
        {
        case VERSION:
            return new VersionEditor(table);
        case SELECTION:
            return new SelectEditor(table);
        default:
            return null;
        }
    }

    public boolean hasRenderer()
    {
        return hasEditor();
    }

    /** A new renderer for this column, or null for a column using the table defaults. */
    public TableCellRenderer getRendererInstance()
    {
        switch (this)
        {
        case VERSION:
            return new PackVersionRenderer();
        case SELECTION:
            return new SelectionRenderer();
        default:
            return null;
        }
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    /**
     * Editor of the version cell: the pack node's version combo, which applies the chosen version
     * itself. Only pack rows are editable in that column.
     */
    @SuppressWarnings("serial")
    private static final class VersionEditor extends AbstractCellEditor implements TableCellEditor
    {
        private final ComponentTreeTable table;

        private VersionEditor(ComponentTreeTable table)
        {
            this.table = table;
        }

        @Override
        public Object getCellEditorValue()
        {
            return this;
        }

        @Override
        public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected,
                int row, int column)
        {
            if (value instanceof PackNode)
            {
                return ((PackNode) value).getComboBoxForEditor(table);
            }
            return new JLabel();
        }
    }
}
