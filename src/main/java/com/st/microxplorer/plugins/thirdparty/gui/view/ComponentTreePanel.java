package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableListener;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * Panel containing the component tree and buttons
 *
 */
public class ComponentTreePanel extends JPanel {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ComponentTreePanel.class);

    /**
     * Value to identify the default panel card.
     */
    private static final String DEFAULT_PANEL = "default";

    /**
     * Value to identify the panel card containing the tree.
     */
    private static final String TREE_PANEL = "tree";

    /**
     * Panel containing the tree and the buttons.
     */
    private final JPanel treePanel;

    /**
     * Default panel shown when the software is loading or waiting for model
     * initialization.
     */
    private final JPanel defaultPanel;

    /**
     * Default message label.
     */
    private final JLabel defaultMessage;

    /**
     * Layout for the 2 panels (default panel and tree panel).
     * Appropriate panel is selected depending on the model state.
     */
    private final CardLayout cardLayout;

    /**
     * Tree showing the models components.
     */
    private ComponentTreeTable componentTreeTable;

    /**
     * Scroll pane containing the table.
     */
    private STScrollPane scrollPane;

    /**
     * User defined listener for the tree items selection event.
     */
    private final List<ComponentTreeTableListener> listeners = new ArrayList<>();

    /**
     * ComponentTreePanel Constructor.
     * 
     * @param contextPanel
     *            [optional] custom panel (button Edit Selection)
     */
    public ComponentTreePanel(JPanel contextPanel) {

        LOGGER.debug("Constructor for the treetable panel");

        final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

        final TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Packs");
        titledBorder.setTitleColor(STGraphicChart.Black.getColor());
        setBorder(titledBorder);

        // Init panel layout
        cardLayout = new CardLayout();
        // Cards are switched with cardLayout.show(this, name), so the parent passed must always be
        // this panel.
        setLayout(cardLayout);

        // Create default panel
        defaultPanel = new JPanel(new BorderLayout());
        defaultPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        defaultMessage = new JLabel();
        defaultMessage.setIcon(Icons.PACK_UNKNOWN.getIcon(Icons.ICON_LARGE));
        defaultMessage.setHorizontalTextPosition(SwingConstants.RIGHT);
        defaultMessage.setVerticalTextPosition(SwingConstants.CENTER);

        defaultPanel.add(defaultMessage, BorderLayout.CENTER);
        // CardLayout shows the first card added, so the default panel stays visible until a show
        // call switches cards.
        add(defaultPanel, DEFAULT_PANEL);

        // Create tree panel
        treePanel = new JPanel(new BorderLayout());
        treePanel.setMinimumSize(new Dimension(300, 100));
        // The tree card is added before update(null) runs, because that call creates
        // componentTreeTable, which the scroll pane then wraps, and it may show either card by
        // name.
        add(treePanel, TREE_PANEL);

        // Init tree table panel
        update((FilterController) null);

        // Add tree to panel
        scrollPane = new STScrollPane(componentTreeTable);

        treePanel.add(scrollPane, BorderLayout.CENTER);
        treePanel.add(buildButtonsPanel(contextPanel), BorderLayout.NORTH);
    }

    /**
     * Update the tree-table panel.
     * 
     * @param controller
     *            view controller
     */
    public void update(FilterController controller) {

        // A null controller skips the emptiness check and goes straight to building the table; the
        // constructor relies on this to create componentTreeTable.
        if (controller != null && controller.modelIsEmpty()) {

            // Model is empty, show default panel
            defaultMessage.setText("No pack available");
            cardLayout.show(this, DEFAULT_PANEL);

        } else {

            // Update model and table now
            updateModelAndTable(controller);
        }
    }

    /**
     * Update the tree table.
     */
    public void update() {
        // Deferred to the event dispatch thread so callers on other threads can request a refresh.
        // Any open editor is cancelled before the UI is rebuilt.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                cancelEditor();
                componentTreeTable.updateUI();
            }
        });
    }

    /**
     * Register interest for user defined item selection event in the tree.
     * 
     * @param listener
     *            user listener.
     */
    public void addListener(ComponentTreeTableListener listener) {
        // The same list is handed to every model built in updateModelAndTable and is walked on
        // each click. Duplicates are kept, so a listener added twice is notified twice.
        this.listeners.add(listener);
    }

    /**
     * Highlight all occurrences of the component identified by the input id.
     * 
     * @param componentId
     *            Identifier of the component corresponding to the highlight
     */
    public void highlight(String componentId) {
        // A null id clears every highlight instead of highlighting.
        if (componentId == null) {
            componentTreeTable.cancelHighlight();
        } else {
            componentTreeTable.highlight(componentId);
        }
    }

    /**
     * Cancel tree highlights.
     */
    public void cancelHighlight() {
        componentTreeTable.cancelHighlight();
    }

    /**
     * Reset the state of the tree table.
     */
    public void reset() {
        componentTreeTable.reset();
    }

    /**
     * Clear the current selection.
     */
    public void clearSelection() {
        componentTreeTable.clearSelection();
    }

    /**
     * Cancel the current editor (if any).
     */
    private void cancelEditor() {

        final TableCellEditor editor = componentTreeTable.getCellEditor();

        if (editor != null) {
            editor.cancelCellEditing();
        }
    }

    /**
     * Update the model for the tabel and update its content.
     * 
     * @param controller
     *            view controller
     */
    private void updateModelAndTable(FilterController controller) {

        // A new model is built on every update, even when controller is null.
        final ComponentTreeTableModel componentTreeTableModel = ComponentTreeTableModel.create(controller, listeners);

        // The table is created only once. Later calls swap its model, so the mouse listener and
        // the scroll pane wrapping this instance stay attached.
        if (componentTreeTable == null) {

            // Create table
            componentTreeTable = new ComponentTreeTable(componentTreeTableModel);

            // Listen for table click events
            componentTreeTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {

                    // Add listener to show user details and update dependencies panel
                    LOGGER.debug("Component table row selected");

                    // The node is taken from the click location, not from the selection. A click
                    // below the last row gives a null path.
                    final TreePath path = componentTreeTable.getPathForLocation(e.getX(), e.getY());

                    if (path != null) {

                        ComponentTreePanel.this.handleTableClick(path.getLastPathComponent());

                    } else {

                        LOGGER.debug("Path not found");
                    }
                }
            });

        } else {

            // Any open cell editor is cancelled so no edit stays open across the model swap.
            cancelEditor();

            // Update existing model
            componentTreeTable.updateModel(componentTreeTableModel);
        }

        // Show error panel if integrity check failed
        if (componentTreeTableModel.integrityCheckFailed()) {

            // The integrity failure is tested before emptiness, so the error message wins even
            // when the model is also empty.
            defaultMessage.setText("Failed to build packs database");
            cardLayout.show(ComponentTreePanel.this, DEFAULT_PANEL);

        } else if (componentTreeTableModel.isEmpty()) {

            // No pack found, show default
            defaultMessage.setText("No pack found");
            cardLayout.show(ComponentTreePanel.this, DEFAULT_PANEL);

        } else {

            // Expand nodes
            componentTreeTable.restoreExpandedNodes();
            // Expansion is restored before the tree card becomes visible.
            cardLayout.show(ComponentTreePanel.this, TREE_PANEL);
        }
    }

    /**
     * Handle table left mouse click event.
     * 
     * @param clickedNode
     *            tree node of the clicked row
     */
    private void handleTableClick(Object clickedNode) {

        // Only clicks in the item column notify listeners; clicks in other columns are ignored
        // here.
        if (componentTreeTable.getSelectedColumn() == TreeTableColumn.ITEM.ordinal()) {

            // PackNode and ApiNode are tested before the generic node branch, so that branch only
            // receives other node types.
            if (clickedNode instanceof PackNode) {

                // Pack item
                final PackNode node = (PackNode) clickedNode;

                for (ComponentTreeTableListener listener : listeners) {
                    listener.showDetailsAndDependencies(node.getSelectedPack());
                }

            } else if (clickedNode instanceof ApiNode) {

                // API item
                final ApiNode node = (ApiNode) clickedNode;

                for (ComponentTreeTableListener listener : listeners) {
                    listener.showDetailsAndDependencies((ApiItem) node.getUserObject());
                }

            } else if (clickedNode instanceof AbstractMutableTreeTableNode) {

                // Empty node or component item
                AbstractMutableTreeTableNode node = (AbstractMutableTreeTableNode) clickedNode;

                Object component = node.getUserObject();
                // Nodes whose user object is not an AbstractItem, such as empty nodes, notify no
                // listener.
                if (component instanceof AbstractItem) {

                    for (ComponentTreeTableListener listener : listeners) {
                        listener.showDetailsAndDependencies((AbstractItem) component);
                    }
                }
            }
        }
    }

    /**
     * Create the buttons panel.
     * 
     * @param contextPanel
     *            panel that contains custom buttons. Can be null.
     * @return Panel
     */
    private JPanel buildButtonsPanel(JPanel contextPanel) {

        final JPanel toolbarPanel = new JPanel();
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));

        // The optional context panel sits at the left end of the toolbar.
        if (contextPanel != null) {
            toolbarPanel.add(contextPanel);
        }

        // The glue pushes the collapse button to the right edge.
        toolbarPanel.add(Box.createHorizontalGlue());

        final JButton collapseAllButton = new JButton("Collapse all");

        collapseAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts on whatever table the field holds when clicked.
                componentTreeTable.collapseAll();
            }
        });
        collapseAllButton.setEnabled(true);
        toolbarPanel.add(collapseAllButton);

        return toolbarPanel;
    }
}
