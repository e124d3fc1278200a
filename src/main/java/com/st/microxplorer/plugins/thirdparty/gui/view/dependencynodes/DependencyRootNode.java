/*
 * Root node of one component's dependency tree. It builds an HTML headline from the component's
 * class, group, subgroup, selected variant and pack, and adds children for the unresolved parts of
 * the component's root condition through AbstractDependencyNode.fillChildDependencies.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ConditionDependency;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import javax.swing.tree.DefaultMutableTreeNode;

/** Root node of solution tree */
@SuppressWarnings("serial")
public class DependencyRootNode extends DefaultMutableTreeNode
{

    private final ComponentDependencyTree dependencyTree;

    private final String displayedText;

    public DependencyRootNode(ComponentDependencyTree dependencyTree)
    {
        super(dependencyTree);
        this.dependencyTree = dependencyTree;
        ModelComponent component = dependencyTree.getComponent();
        final StringBuilder builder = new StringBuilder("<html>Component ");

        // Bundle components show their class inside the "from bundle" part instead, so it is shown
        // here only for non-bundles.
        if(! component.isBundle()) {
            builder.append(String.format("<i><font color=\"%s\">%s</font></i> ", ThirdPartyUI.RGB_HEX_CLASS_COLOR, component.getPdscClass()));
        }

        builder.append("  ");
        builder.append(component.getGroup());
        final String subgroup = component.getSubGroup();
        if(! subgroup.isEmpty()) {
            builder.append(" / ");
            builder.append(subgroup);
        }

        final String variant = component.getVariant();
        // The variant is shown only when the component is selected and has a non-empty variant.
        if(!variant.isEmpty() && component.isSelected()){
            builder.append(" "+ variant);
        }

        builder.append(" (from ");

        if( component.isBundle() ) {
            builder.append(String.format("bundle <i><font color=\"%s\">%s</font></i> %s in ",
                                         ThirdPartyUI.RGB_HEX_CLASS_COLOR,
                                         component.getPdscClass(),
                                         component.getBundle()));
        }

        builder.append("pack ");
        builder.append(component.getPackFullName());
        builder.append(") ");

        // Advanced mode appends the component's debug string.
        if (SharedServices.isAdvancedModeEnabled()) {
            builder.append(" [")
                   .append(component.toDebugString())
                   .append("]");
        }

        if (!dependencyTree.isEmpty()) {
            final ConditionDependency root = dependencyTree.getRoot();
            // Children are added by this call, and its result picks the closing line: a hint to
            // click solutions, or "All conditions are solved." when nothing unverified was found.
            if (AbstractDependencyNode.fillChildDependencies(this, root))
            {
                builder.append("<br><i>Click on solutions below to highlight them in the pack tree above:</i>");
            }
            else
            {
                builder.append("<br>All conditions are solved.");
            }
        } else {
            // An empty dependency tree adds no children.
            builder.append("<br><i>This component has no dependency.</i>");
        }
        builder.append("</html>");
        displayedText = builder.toString();
    }

    public ModelComponent getComponent()
    {
        return dependencyTree.getComponent();
    }

    @Override
    public String toString()
    {
        return displayedText;
    }
}
