package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.TreeCellRendererForDependencies;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AbstractDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencyRootNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Implements the panel containing the dependencies solutions. User can select
 * these solutions.
 *
 */
public class DependenciesPanel extends JPanel implements TreeSelectionListener {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(DependenciesPanel.class);

    /**
     * Reference to main ui object.
     */
    private final ThirdPartyUI mainUi;

    /**
     * Reference to the dependencies tree.
     */
    private final JTree tree;

    /**
     * Scroll pane containing the dependencies tree.
     */
    private final STScrollPane scrollPane;

    /**
     * Dependencies panel constructor.
     * 
     * @param parent
     *            the top view
     */
    public DependenciesPanel(ThirdPartyUI parent) {

        mainUi = parent;
        // Height is capped at 300 while width may grow without limit.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 300));
        setPreferredSize(new Dimension(600, 300));

        // Init border
        final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        final TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Component dependencies");
        titledBorder.setTitleColor(STGraphicChart.Black.getColor());
        setBorder(titledBorder);

        // Set the layout
        this.setLayout(new BorderLayout());

        // Create the tree
        tree = new JTree(new DefaultTreeModel(null));

        // Add a listener to cancel tree selection if not allowed by user
        final DependencyTreeSelectionModel selectionModel = new DependencyTreeSelectionModel();
        tree.setSelectionModel(selectionModel);

        // Hide the root handles
        tree.setShowsRootHandles(false);

        // Use custom renderer, without lines between tree items
        final TreeCellRendererForDependencies renderer = new TreeCellRendererForDependencies();
        tree.setCellRenderer(renderer);
        // Client property read by the Metal look and feel; "None" hides the connecting lines.
        tree.putClientProperty("JTree.lineStyle", "None");

        // Add a selection change listener
        tree.addTreeSelectionListener(this);

        // Listener to update pointer when hovering the tree nodes
        tree.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                final TreePath path = tree.getPathForLocation(e.getX(), e.getY());

                // The hand cursor appears only over nodes that can be selected, as a hint that
                // they react.
                if (path != null && AbstractDependencyNode.isSelectablePath(path)) {
                    tree.setCursor(new Cursor(Cursor.HAND_CURSOR));

                } else {
                    tree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        scrollPane = new STScrollPane(tree);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Update the treemodel for dependency solutions.
     * 
     * @param dependencyTree
     *            The selected item gathering all its dependency solution
     */
    public void update(ComponentDependencyTree dependencyTree) {

        // dependencyTree and its component must be non-null; neither is checked.
        final ModelComponent component = dependencyTree.getComponent();

        // An unverified pack shows the incompatibility message instead of any tree.
        if (component.packIsVerified()) {

            update(new DependencyRootNode(dependencyTree));

            if (!dependencyTree.isEmpty()) {
                // make sure all nodes are expanded
                int row = 0;
                // getRowCount is read on every pass because expanding a row inserts its children
                // below it, so descendants get expanded as well. For example, a root with two
                // children starts with 1 row, and after row 0 is expanded the count becomes 3.
                while (row < tree.getRowCount()) {
                    tree.expandRow(row++);
                }
            }

        } else {

            // The pack name comes from the component, since there is no dependency tree to show.
            createIncompatiblePackMessage(component.getPackFullName());
        }
    }

    /**
     * Update the treemodel for a pack item.
     * 
     * @param pack
     *            the selected pack
     */
    public void update(PackItem pack) {
        if (pack.packIsVerifiedOnCurrentMcu()) {
            update(new DefaultMutableTreeNode(
                    "<html>Pack " + pack.getPackFullName() + "<br>" + "<i>Cannot show dependencies at pack level</i></html>"));

        } else {
            createIncompatiblePackMessage(pack.getPackFullName());
        }
    }

    /**
     * Display a dependency solution corresponding to an incompatible pack.
     * 
     * @param packFullName
     *            pack full name
     */
    private void createIncompatiblePackMessage(String packFullName) {
        // The colour constant fills the first %s and the pack name the second.
        update(new DefaultMutableTreeNode(String.format(
                "<html><i><font color=\"%s\"> Pack %s  is not compatible with the selected MCU.</font></i></html>",
                ThirdPartyUI.RGB_HEX_INCOMPATIBLE_COLOR, packFullName)));
    }

    /**
     * Update the treemodel for the bundle item.
     * 
     * @param bundle
     *            the selected item
     */
    public void update(BundleItem bundle) {
        if (bundle.packIsVerifiedOnCurrentMcu()) {
            update(new DefaultMutableTreeNode(String.format(
                    "<html><i><font color=\"%s\">%s</font></i> %s (from pack %s)<br/><i>Cannot show dependencies at bundle level</i></html>",
                    ThirdPartyUI.RGB_HEX_CLASS_COLOR, bundle.getPdscClass(), bundle.getBundle(), bundle.getPackFullName())));
        } else {
            createIncompatiblePackMessage(bundle.getPackFullName());
        }
    }

    /**
     * Update the treemodel for the component item.
     * 
     * @param component
     *            the selected item
     */
    public void update(ComponentItem component) {

        if (component.packIsVerifiedOnCurrentMcu()) {

            final StringBuilder nodeContent = new StringBuilder("<html>Component ");

            final String bundle = component.getBundle();

            // The class appears before the group only when there is no bundle; otherwise it is
            // shown with the bundle in the "from" part. For example, with bundle B and subgroup S:
            // "Component G / S (from bundle <class> B in pack P)".
            if (bundle.isEmpty()) {
                nodeContent.append(String.format("<i><font color=\"%s\">%s</font></i> ", ThirdPartyUI.RGB_HEX_CLASS_COLOR,
                        component.getPdscClass()));
            }

            nodeContent.append(component.getGroup());

            final String subgroup = component.getSubGroup();

            // The subgroup is optional and is appended only when it is not empty.
            if (!subgroup.isEmpty()) {
                nodeContent.append(" / ");
                nodeContent.append(subgroup);
            }

            nodeContent.append(" (from ");

            if (!bundle.isEmpty()) {

                nodeContent.append(String.format("bundle <i><font color=\"%s\">%s</font></i> %s in ",
                        ThirdPartyUI.RGB_HEX_CLASS_COLOR, component.getPdscClass(), bundle));
            }

            nodeContent.append("pack ");
            nodeContent.append(component.getPackFullName());
            nodeContent.append(
                    ")<br><i>This component has variants: please select one of them to see its dependencies.</i></html>");

            update(new DefaultMutableTreeNode(nodeContent.toString()));

        } else {

            createIncompatiblePackMessage(component.getPackFullName());
        }
    }

    /**
     * Update the treemodel for the API item.
     * 
     * @param api
     *            the selected API
     */
    public void update(ApiItem api) {
        if (api.packIsVerifiedOnCurrentMcu()) {
            update(new DefaultMutableTreeNode(String.format(
                    "<html><i><font color=\"%s\">%s</font></i> %s %s (from pack %s)<br/><i>Cannot show dependencies for an API</i></html>",
                    ThirdPartyUI.RGB_HEX_CLASS_COLOR, api.getPdscClass(), api.getGroup(), api.getVersion(),
                    api.getPackFullName())));
        } else {
            createIncompatiblePackMessage(api.getPackFullName());
        }
    }

    /**
     * Refresh the tree model.
     */
    public void refresh() {
        // Deferred to the event dispatch thread so callers on other threads can request a refresh.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                tree.updateUI();
            }
        });
    }

    /**
     * Reset the tree model.
     */
    public void reset() {
        // The cast picks the private TreeNode overload; a bare null would be ambiguous between the
        // public overloads. A null root empties the tree.
        update((TreeNode) null);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {

        // Returns null when the selection is cleared, and then neither branch runs.
        final Object selectedNode = tree.getLastSelectedPathComponent();

        if (selectedNode instanceof DependencySolutionNode) {

            // Show original component
            final ModelComponent component = ((DependencySolutionNode) selectedNode).getComponent();
            LOGGER.debug("Highlight component " + component.getId());
            mainUi.highlight(component.getId());

        } else if (selectedNode instanceof DependencyRootNode) {

            // Show original component
            final DependencyRootNode node = (DependencyRootNode) selectedNode;
            // Selecting the root highlights the component whose dependencies are displayed.
            mainUi.highlight(node.getComponent().getId());
        }
    }

    /**
     * Update the tree model.
     * 
     * @param root
     *            root node.
     */
    private void update(TreeNode root) {
        // A fresh model replaces the old one on every update instead of changing its root.
        final DefaultTreeModel model = new DefaultTreeModel(root);
        tree.setModel(model);
        model.reload();
        // Replacing the model clears the selection, and with nothing selected valueChanged does
        // nothing, so highlights are cleared explicitly here.
        mainUi.cancelHighlight();
    }
}
