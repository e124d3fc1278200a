/*
 * Tree table of packs, bundles and components, built on JXTreeTable. It configures columns from
 * TreeTableColumn and adds two highlighters: a grey background for integrated packs, and a blue
 * background for rows whose id contains the currently highlighted id. Expansion state is recorded
 * by pack full name and bundle id in the sets held by the model's controller. The expansion
 * listener keeps these sets up to date, and restoreExpandedNodes reapplies them after the rows are
 * rebuilt, for example after updateModel. Property changes coming from the model are fired again
 * through boundSupportToPanel with this table as source.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.FirstColumnCellRenderer;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class ComponentTreeTable extends JXTreeTable implements PropertyChangeListener,
        TreeExpansionListener
{

    private final static Logger LOGGER = Logger.getLogger(ComponentTreeTable.class);
    /**
     * Row height is scaled through STGuiConst.resizeInt.
     */
    private static final int ROW_HEIGHT = STGuiConst.resizeInt(25.0);
    /**
     * Empty means no highlight. The highlight predicate tests for this first, because contains("")
     * would match every row.
     */
    private static final String NO_HIGHLIGHT = "";
    public final static Color INTEGRATED_PACK_COLOR = STGraphicChart.VeryLightGray.getColor();
    /**
     * Background used by the dependency highlighter for matching rows.
     */
    public final static Color HIGHLIGHT_COLOR = STGraphicChart.LightBlue70percent.getColor();

    /**
     * Relays model property changes; propertyChange re-fires them with this table as the source.
     */
    private PropertyChangeSupport boundSupportToPanel = new PropertyChangeSupport(this);
    private ComponentTreeTableModel tableModel;

    /**
     * Read by the dependency highlight predicate each time a row is rendered, so changing it only
     * shows after a repaint.
     */
    private String highlightedRowId = NO_HIGHLIGHT;

    public ComponentTreeTable(final ComponentTreeTableModel tableModel)
    {
        super(tableModel);
        this.tableModel = tableModel;

        setShowGrid(true, true);
        // Hiding the root makes its children the top rows.
        setRootVisible(false);
        setSelectionBackground(STGraphicChart.Yellow90percent.getColor());
        // column reordering not supported
        getTableHeader().setReorderingAllowed(false);
        // column visibility control
        final ColumnControlButton ctrl = new ColumnControlButton(this)
        {
            @Override
            protected ColumnControlButton.ColumnVisibilityAction createColumnVisibilityAction(
                    TableColumn column)
            {
                // Maps the model index to its enum constant. Returning null for SELECTION gives
                // the column control no hide action for it, so it stays visible.
                final TreeTableColumn col = TreeTableColumn.valueOf(column.getModelIndex());
                if (TreeTableColumn.SELECTION.equals(col)) // make that column always visible
                    return null;

                return super.createColumnVisibilityAction(column);
            }
        };
        setColumnControl(ctrl);
        setColumnControlVisible(true);
        setHorizontalScrollEnabled(true);
        setFillsViewportHeight(false);
        // Keeps the columns, renderers and editors set up by configureColumns when
        // setTreeTableModel later swaps the model; automatic creation would rebuild the columns.
        setAutoCreateColumnsFromModel(false);
        setCellSelectionEnabled(true);
        setRowHeight(ROW_HEIGHT);
        // Columns already exist here, created from the model passed to the superclass constructor.
        configureColumns();

        // highlight integrated packs
        final HighlightPredicate integratedPackPredicate = new HighlightPredicate()
        {
            @Override
            public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
            {
                // Pack rows are recognised by a PackNode value in the VERSION column; any other
                // value is never highlighted as integrated.
                final Object item = adapter.getValue(TreeTableColumn.VERSION.ordinal());
                boolean isIntegrated = false;
                if (item instanceof PackNode)
                    isIntegrated = ((PackNode) item).getSelectedPack().packIsIntegrated();
                return isIntegrated;
            }
        };
        final Highlighter integratedPackHighlighter = new AbstractHighlighter(integratedPackPredicate)
        {
            @Override
            protected Component doHighlight(Component component, ComponentAdapter adapter)
            {
                component.setBackground(INTEGRATED_PACK_COLOR);
                component.setForeground(STGraphicChart.getWhiteFontColor());
                return component;
            }
        };
        addHighlighter(integratedPackHighlighter);

        // highlight dependency nodes
        final HighlightPredicate dependencySelectionPredicate = new HighlightPredicate()
        {
            @Override
            public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
            {
                // Assumes the COMPONENT_ID column holds a String for every row.
                final String lineId = (String) adapter.getValue(TreeTableColumn.COMPONENT_ID.ordinal());
                // This is a substring match, so every row whose id contains the highlighted id is
                // painted, not only an exact match.
                return !highlightedRowId.isEmpty() && lineId.contains(highlightedRowId);
            }
        };

        final Highlighter dependencyHighlighter = new AbstractHighlighter(dependencySelectionPredicate)
        {
            @Override
            protected Component doHighlight(Component component, ComponentAdapter adapter)
            {
                component.setBackground(HIGHLIGHT_COLOR);
                return component;
            }
        };
        addHighlighter(dependencyHighlighter);

        addTreeExpansionListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only events whose source is the model are relayed, with their name and values unchanged.
        if (evt.getSource() instanceof ComponentTreeTableModel)
        {
            boundSupportToPanel.firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
                    evt.getNewValue());
        }
    }

    public ComponentTreeTableModel getTableModel()
    {
        return tableModel;
    }

    public void updateModel(ComponentTreeTableModel tableModel)
    {
        this.tableModel = tableModel;
        // Because automatic column creation is off, the existing column setup carries over to the
        // new model; packAll then resizes the columns to their content.
        setTreeTableModel(tableModel);
        packAll();
    }

    /**
     * Highlight node by id
     *
     * @param id node to highlight
     */
    public void highlight(String id)
    {
        LOGGER.debug("highlight component " + id);
        // Stored before the lookup; if no node is found, cancelHighlight below clears it again.
        this.highlightedRowId = id;
        // The search returns the component node, also when the id belongs to one of its variants.
        final ComponentNode componentNode = findNode(tableModel.getRoot(), id);
        if (componentNode != null)
        {
            // Expanding the full path from the root makes the row exist before scrolling to it.
            final TreePath path = new TreePath(tableModel.getPathToRoot(componentNode));
            // display path
            expandPath(path);
            // recompute and scroll to particular line
            scrollPathToVisible(path);
            // refresh table
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUI();
                }
            });
        }
        else
        {
            LOGGER.warn("No node for component " + id);
            cancelHighlight();
        }
    }

    public void cancelHighlight()
    {
        this.highlightedRowId = NO_HIGHLIGHT;
        // The repaint is deferred to the event thread so the cleared id takes effect on the next
        // paint.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                updateUI();
            }
        });
    }

    public void updateNode(PackNode packNode)
    {
        // a single pack has to be updated
        removePackNodeFromExpandedList(packNode);
        collapsePath(new TreePath(tableModel.getPathToRoot(packNode)));
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                updateUI();
            }
        });
    }

    /** Reset any highlight or expand/collapse state of any tree node */
    public void reset()
    {
        // Only the recorded state is cleared; rows that are currently expanded stay open until the
        // rows are rebuilt.
        cancelHighlight();
        tableModel.controller.getExpandedPacks().clear();
        tableModel.controller.getExpandedBundles().clear();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {

        // Records the expanded node's id. The casts assume pack nodes hold a PackItem and bundle
        // nodes a BundleItem.
        final Object node = event.getPath().getLastPathComponent();
        if (node instanceof PackNode)
            tableModel.controller.getExpandedPacks()
                    .add(((PackItem) ((PackNode) node).getUserObject()).getPackFullName());
        else if (node instanceof BundleNode)
            tableModel.controller.getExpandedBundles()
                    .add(((BundleItem) ((BundleNode) node).getUserObject()).getId());
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
        // Collapsing a pack leaves its bundles' ids recorded, so those bundles open again when the
        // pack is restored.
        final Object node = event.getPath().getLastPathComponent();
        if (node instanceof PackNode)
            tableModel.controller.getExpandedPacks()
                    .remove(((PackItem) ((PackNode) node).getUserObject()).getPackFullName());
        else if (node instanceof BundleNode)
            tableModel.controller.getExpandedBundles()
                    .remove(((BundleItem) ((BundleNode) node).getUserObject()).getId());
    }

    public void restoreExpandedNodes()
    {
        // Skips the row scan when there is nothing to restore.
        if (!tableModel.controller.getExpandedPacks().isEmpty()
                || !tableModel.controller.getExpandedBundles().isEmpty())
        {
            // rows are created on the fly while expanding, thus count is re-evaluated each time
            for (int r = 0; r < getRowCount(); r++)
                restoreNodeFromPath(getPathForRow(r));
        }
    }

    public boolean variantIsHighlighted(VariantItem variant)
    {
        // Exact comparison, unlike the substring test used by the highlight predicate.
        return variant.getId().equals(highlightedRowId);
    }

    /**
     * Remove pack node from expanded list elements
     *
     * @param packNode updated pack node to remove from expanded list
     */
    private void removePackNodeFromExpandedList(PackNode packNode)
    {
        final PackItem packItem = (PackItem) packNode.getUserObject();
        final String packId = packItem.getPackFullName();
        Set<String> expandedPacks = tableModel.controller.getExpandedPacks();
        // Bundle ids are cleared only when the pack itself was recorded as expanded.
        if (expandedPacks.contains(packId))
        {
            expandedPacks.remove(packId);
            Set<String> expandedBundles = tableModel.controller.getExpandedBundles();
            // Only direct children are checked, and only bundle nodes among them.
            for (int i = 0; i < packNode.getChildCount(); i++)
            {
                TreeTableNode node = packNode.getChildAt(i);
                if (node instanceof BundleNode)
                {
                    BundleNode bundleNode = (BundleNode) node;
                    BundleItem bundleItem = (BundleItem) bundleNode.getUserObject();
                    String bundleId = bundleItem.getId();
                    expandedBundles.remove(bundleId);
                }
            }
        }
    }

    /**
     * Specific method to restore path expanded state. This function is called from
     * restoreExpandedNodes().
     *
     * @param path to be expanded if marked as expanded into UI related item list
     */
    private void restoreNodeFromPath(TreePath path)
    {
        // Expands the row if its pack or bundle id is in the matching set; rows of any other type
        // are ignored.
        final Object node = path.getLastPathComponent();
        if (node instanceof PackNode)
        {
            final String id = ((PackItem) ((PackNode) node).getUserObject()).getPackFullName();
            if (tableModel.controller.getExpandedPacks().contains(id))
                expandPath(path);
        }
        else if (node instanceof BundleNode)
        {
            final String id = ((BundleItem) ((BundleNode) node).getUserObject()).getId();
            if (tableModel.controller.getExpandedBundles().contains(id))
                expandPath(path);
        }
    }

    private void configureColumns()
    {
        final TableColumnModel columnModel = getColumnModel();
        // The first column, which holds the tree, gets its own renderer.
        setTreeCellRenderer(new FirstColumnCellRenderer());
        for (TreeTableColumn columnDef : TreeTableColumn.values())
        {
            // Relies on the column model's order matching the enum's declaration order, because
            // each constant is looked up by its ordinal.
            final TableColumn column = columnModel.getColumn(columnDef.ordinal());
            if (columnDef.hasEditor())
                column.setCellEditor(columnDef.getEditorInstance(this));
            if (columnDef.hasRenderer())
                column.setCellRenderer(columnDef.getRendererInstance());
            column.setMinWidth(columnDef.getMinWidth());
            column.setMaxWidth(columnDef.getMaxWidth());
        }
        // widen id column in advanced mode
        if (SharedServices.isAdvancedModeEnabled())
        {
            getColumnModel().getColumn(TreeTableColumn.COMPONENT_ID.ordinal()).setMinWidth(300);
            getColumnModel().getColumn(TreeTableColumn.COMPONENT_ID.ordinal()).setMaxWidth(600);
        }
    }

    /**
     * Depth-first search over the children that stops at the first match; it returns null when no
     * node matches.
     */
    private static ComponentNode findNode(TreeTableNode node, String id)
    {
        ComponentNode result = null;

        // check all children
        final Enumeration<?> children = node.children();
        while (result == null && children.hasMoreElements())
        {
            final Object child = children.nextElement();
            // Children that are not mutable nodes are skipped.
            if (child instanceof MutableTreeTableNode)
                result = findNode((MutableTreeTableNode) child, id);
        }
        return result;
    }

    private static ComponentNode findNode(MutableTreeTableNode node, String id)
    {
        ComponentNode result = null;

        // Component nodes are matched without descending into them. Any other node is passed back
        // to the TreeTableNode overload, whose explicit cast picks that overload and avoids
        // calling this method again on the same node.
        if (node instanceof ComponentWithoutVariantNode)
            result = findNode((ComponentWithoutVariantNode) node, id);
        else if (node instanceof ComponentWithVariantsNode)
            result = findNode((ComponentWithVariantsNode) node, id);
        else
            result = findNode((TreeTableNode) node, id);

        return result;
    }

    private static ComponentNode findNode(ComponentWithoutVariantNode node, String id)
    {
        ComponentNode result = null;
        final ComponentItem item = (ComponentItem) node.getUserObject();
        // Matches only the component's own id.
        if (item.getId().equals(id))
            result = node;
        return result;
    }

    private static ComponentNode findNode(ComponentWithVariantsNode node, String id)
    {
        ComponentNode result = null;
        final ComponentItem componentWithVariants = (ComponentItem) node.getUserObject();
        // Returns the parent component node when any of its variants has the id, so highlighting a
        // variant expands and scrolls to its component row.
        for (VariantItem variant : componentWithVariants.getVariants())
            if (variant.getId().equals(id))
            {
                result = node;
                break;
            }
        return result;
    }
}
