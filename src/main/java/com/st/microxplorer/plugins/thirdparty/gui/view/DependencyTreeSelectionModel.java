package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AbstractDependencyNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection model of the dependency tree: one node at a time, and only nodes that can be
 * highlighted in the pack tree (solutions and the root). A click on any other node leaves the
 * current selection unchanged.
 */
@SuppressWarnings("serial")
public class DependencyTreeSelectionModel extends DefaultTreeSelectionModel {

    public DependencyTreeSelectionModel() {
        setSelectionMode(SINGLE_TREE_SELECTION);
    }

    /** In single selection mode every addition comes here too. */
    @Override
    public void setSelectionPaths(TreePath[] paths) {
        final List<TreePath> selectable = new ArrayList<>();
        if (paths != null) {
            for (TreePath path : paths) {
                if (path != null && AbstractDependencyNode.isSelectablePath(path)) {
                    selectable.add(path);
                }
            }
        }
        // A null or empty request still clears the selection, as the tree does on a model change.
        if (paths == null || paths.length == 0 || !selectable.isEmpty()) {
            super.setSelectionPaths(selectable.toArray(new TreePath[0]));
        }
    }
}
