/*
 * Chooses icons for the nodes of a pack's dependency tree on top of the default tree rendering.
 * Requirement nodes show solved or not solved, and solution nodes show selected, unused or
 * proposed depending on their own and their parent pack's selection. Pack and mode solution nodes
 * show solved when selected. The superclass call sets text and colours first, then the first
 * matching node type sets the icon.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.view.Icons;
import com.st.microxplorer.plugins.thirdparty.gui.view.ModeSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AcceptedDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DeniedDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencyNodeStatus;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.NoSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.PackSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.RequiredDependencyNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * The class TreeCellRendererForDependencies customizes the rendering of the
 * Dependency tree of a Pack.
 */
public final class TreeCellRendererForDependencies
    extends DefaultTreeCellRenderer {

  /**
   * Constructor of the class {@link TreeCellRendererForDependencies}. It just
   * remove the default behavior of this renderer.
   */
  public TreeCellRendererForDependencies() {
    // With the default icons cleared, a node whose type sets no icon shows no folder or leaf icon.
    setLeafIcon(null);
    setOpenIcon(null);
    setClosedIcon(null);
  }

  /**
   * Return a component that has been configured to display the specified value.
   */
  @Override
  public Component getTreeCellRendererComponent(final JTree tree,
      final Object value, final boolean sel, final boolean expanded,
      final boolean leaf, final int row, final boolean hasFocus) {

    // This must run first, because it sets text, colours and the default (cleared) icon that the
    // branches below then override.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
        hasFocus);

    int iconSize = Icons.ICON_SMALL;
    // Checks run in this order and the first matching type wins, so the order matters if one node
    // class extends another.
    if (value instanceof RequiredDependencyNode) {
      renderRequiredDependencyNode((RequiredDependencyNode) value, iconSize);
    } else if (value instanceof AcceptedDependencyNode) {
      renderAcceptedDependencyNode((AcceptedDependencyNode) value, iconSize);
    } else if (value instanceof DeniedDependencyNode) {
      renderDeniedDependencyNode((DeniedDependencyNode) value, iconSize);
    } else if (value instanceof DependencySolutionNode) {
      boolean selectedPack = false;
      DependencySolutionNode solutionNode = (DependencySolutionNode) value;
      boolean selectedPackComponent = solutionNode.getSelected();
      TreeNode parentNode = solutionNode.getParent();
      // Only a PackSolutionNode parent counts; any other parent leaves selectedPack false, so an
      // unselected solution shows as proposed.
      if (parentNode instanceof PackSolutionNode) {
        PackSolutionNode parent = (PackSolutionNode) parentNode;
        selectedPack = parent.getSelected();
      }
      setSolutionIcon(selectedPackComponent, selectedPack, iconSize);
    } else if (value instanceof NoSolutionNode) {
      this.setIcon(Icons.DEPENDENCY_WITHOUT_SOLUTION.getIcon(iconSize));
    } else if (value instanceof PackSolutionNode) {
      PackSolutionNode solutionPack = (PackSolutionNode) value;
      if (solutionPack.getSelected()) {
        this.setIcon(Icons.DEPENDENCY_SOLVED_SOLUTION.getIcon(iconSize));
      } else {
        this.setIcon(Icons.DEPENDENCY_PROPOSED_SOLUTION.getIcon(iconSize));
      }
    } else if (value instanceof ModeSolutionNode) {
      ModeSolutionNode solutionMode = (ModeSolutionNode) value;
      // An unselected mode solution gets no icon from this method.
      if (solutionMode.isSelected()) {
        this.setIcon(Icons.DEPENDENCY_SOLVED_SOLUTION.getIcon(iconSize));
      }
    }

    return this;
  }

  /**
   * A MISSING_COMPONENTS status forces the not-solved icon even when the node reports verified.
   */
  private void renderRequiredDependencyNode(RequiredDependencyNode node,
      int iconSize) {

    DependencyNodeStatus status = node.getStatus();
    if (DependencyNodeStatus.MISSING_COMPONENTS.equals(status)) {
      setStatusIcon(false, iconSize);
    } else {
      setStatusIcon(node.isVerified(), iconSize);
    }
  }

  private void renderAcceptedDependencyNode(AcceptedDependencyNode node,
      int iconSize) {
    setStatusIcon(node.isVerified(), iconSize);
  }

  /**
   * The verified flag is inverted here: a verified denied dependency shows as not solved, and an
   * unverified one as solved.
   */
  private void renderDeniedDependencyNode(DeniedDependencyNode node,
      int iconSize) {
    setStatusIcon(!node.isVerified(), iconSize);
  }

  private void setStatusIcon(boolean solved, int iconSize) {
    if (solved) {
      this.setIcon(Icons.DEPENDENCY_SOLVED.getIcon(iconSize));
    } else {
      this.setIcon(Icons.DEPENDENCY_NOT_SOLVED.getIcon(iconSize));
    }
  }

  /**
   * The node's own selection wins; otherwise a selected parent pack means this solution is present
   * but not used, and with neither it is only proposed. For example, isSelected false with
   * packIsSelected true gives DEPENDENCY_SOLUTION_NOT_USED.
   */
  private void setSolutionIcon(boolean isSelected, boolean packIsSelected,
      int iconSize) {
    if (isSelected) {
      this.setIcon(Icons.DEPENDENCY_SOLUTION_SELECTED.getIcon(iconSize));
    } else if (packIsSelected) {
      this.setIcon(Icons.DEPENDENCY_SOLUTION_NOT_USED.getIcon(iconSize));
    } else {
      this.setIcon(Icons.DEPENDENCY_SOLUTION_PROPOSED.getIcon(iconSize));
    }
  }
}
