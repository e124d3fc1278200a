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

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        final TreePath[] selectable = filter(paths);
        // A null or empty request still clears the selection, as the tree does on a model change.
        if (paths == null || paths.length == 0 || selectable.length > 0) {
            super.setSelectionPaths(selectable);
        }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        final TreePath[] selectable = filter(paths);
        if (selectable.length > 0) {
            super.addSelectionPaths(selectable);
        }
    }

    private static TreePath[] filter(TreePath[] paths) {
        final List<TreePath> selectable = new ArrayList<>();
        if (paths != null) {
            for (TreePath path : paths) {
                if (path != null && AbstractDependencyNode.isSelectablePath(path)) {
                    selectable.add(path);
                }
            }
        }
        return selectable.toArray(new TreePath[0]);
    }
}
