/*
 * Builds the Swing tree nodes that show one dependency of a component, each with an HTML label, a
 * solving status and child nodes for what can satisfy it. The constructor branches on the
 * dependency's concrete type. A condition expands into Requires/Accepts/Denies child nodes through
 * fillChildDependencies; because those children run this same constructor, nested conditions
 * expand recursively. Component and peripheral dependencies get their solutions grouped by pack
 * through addSolutionNodes, or a single NoSolutionNode when there are none. Status starts as
 * TO_BE_SOLVED and becomes ALREADY_SOLVED when a device or peripheral dependency is verified, or
 * when any solution's component is selected.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependency;
import com.st.microxplorer.plugins.thirdparty.model.ConditionDependency;
import com.st.microxplorer.plugins.thirdparty.model.DependencySolution;
import com.st.microxplorer.plugins.thirdparty.model.DeviceDependency;
import com.st.microxplorer.plugins.thirdparty.model.GenericDependency;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelIntegratedComponent;
import com.st.microxplorer.plugins.thirdparty.model.PeripheralDependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Base class of a solution node. */
public abstract class AbstractDependencyNode extends DefaultMutableTreeNode
{

    /**
     * Kept as a typed reference beside the user object so isVerified can dispatch on the
     * dependency's class.
     */
    private final Object dependency;

    protected String nodeName;

    /**
     * Default for every type; only the device, peripheral and selected-solution paths below change
     * it in this class.
     */
    protected DependencyNodeStatus status = DependencyNodeStatus.TO_BE_SOLVED;

    /**
     * Must be set before addSolutionNodes runs, because that method reads it. When true and all
     * solutions come from one pack, the solutions are attached directly with no pack level.
     */
    private boolean skipPackNode = false;

    protected AbstractDependencyNode(GenericDependency dependency,
            String linePrefix)
    {
        // Also stores the dependency as the Swing user object.
        super(dependency);
        this.dependency = dependency;
        StringBuilder sb = new StringBuilder();
        // The prefix comes from the subclass, so a required dependency's label starts with
        // "<html>Requires: ".
        sb.append("<html>" + linePrefix).append(": ");
        if (dependency instanceof ConditionDependency)
        {
            final ConditionDependency condition = ((ConditionDependency) dependency);
            sb.append(" condition <i>");
            sb.append(condition.getId());
            sb.append("</i>");
            // Adds children to this node while it is still being constructed; each child may in
            // turn expand its own condition.
            fillChildDependencies(this, condition);
        }
        else if (dependency instanceof ComponentDependency)
        {
            final ComponentDependency subcomponent = ((ComponentDependency) dependency);
            sb.append(" component ");
            sb.append(subcomponent.toHtmlString());
            final List<DependencySolution> foundSolutions = subcomponent.getSolutions();
            // An empty solution list still yields one visible child, so the branch never shows as
            // an empty leaf.
            if (foundSolutions.isEmpty())
            {
                add(new NoSolutionNode());
            }
            else
            {
                addSolutionNodes(foundSolutions);
            }
        }
        else if (dependency instanceof DeviceDependency)
        {
            final DeviceDependency deviceDependency = ((DeviceDependency) dependency);
            sb.append(deviceDependency.toHtmlString());
            // Device dependencies get no child nodes, only a label and possibly a solved status.
            if (deviceDependency.isVerified())
                status = DependencyNodeStatus.ALREADY_SOLVED;
        }
        else if (dependency instanceof PeripheralDependency)
        {
            final PeripheralDependency peripheralDependency = ((PeripheralDependency) dependency);
            sb.append(peripheralDependency.toHtmlString());
            if (peripheralDependency.isVerified())
                status = DependencyNodeStatus.ALREADY_SOLVED;
            // Set before the call below so a peripheral whose solutions share one pack lists them
            // without a pack wrapper.
            skipPackNode = true;
            final List<DependencySolution> foundSolutions = peripheralDependency.getSolutions();
            if (foundSolutions.isEmpty())
            {
                add(new NoSolutionNode());
            }
            else
            {
                addSolutionNodes(foundSolutions);
            }
        }
        else
        {
            // Fallback label for any other dependency type, using only its simple class name.
            sb.append(" object '");
            sb.append(dependency.getClass().getSimpleName());
            sb.append("'");
        }
        sb.append("</html>");
        // This string is what toString returns and therefore what the tree displays.
        nodeName = sb.toString();
    }

    public DependencyNodeStatus getStatus()
    {
        return status;
    }

    public void setStatus(DependencyNodeStatus status)
    {
        this.status = status;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    @Override
    public String toString()
    {
        return nodeName;
    }

    /**
     * Any other dependency type reports false here.
     */
    public boolean isVerified()
    {
        // Each supported type is cast and asked for its own verification state.
        if (dependency instanceof ConditionDependency)
        {
            return ((ConditionDependency) dependency).isVerified();
        }

        if (dependency instanceof ComponentDependency)
        {
            return ((ComponentDependency) dependency).isVerified();
        }

        if (dependency instanceof DeviceDependency)
        {
            return ((DeviceDependency) dependency).isVerified();
        }

        if (dependency instanceof PeripheralDependency)
        {
            return ((PeripheralDependency) dependency).isVerified();
        }
        return false;
    }

    private void addSolutionNodes(List<DependencySolution> foundSolutions)
    {
        // Sorts the list passed in, in place, using DependencySolution's natural order. Because
        // the map below keeps insertion order, both the pack order and the order inside each pack
        // follow this sort.
        Collections.sort(foundSolutions);
        final Map<String, List<DependencySolutionNode>> solutionNodes = new LinkedHashMap<>();
        for (DependencySolution solution : foundSolutions)
        {
            final DependencySolutionNode node = new DependencySolutionNode(solution);
            final ModelComponent solutionComponent = solution.getComponent();
            // Integrated components are grouped by short pack name, others by full pack name, so
            // these two kinds fall into separate groups.
            final String packName = solutionComponent instanceof ModelIntegratedComponent ?
                    solutionComponent.getPackName() :
                    solutionComponent.getPackFullName();
            List<DependencySolutionNode> nodes;
            // Gets the list for the pack or creates and registers it on first sight.
            if (solutionNodes.containsKey(packName))
            {
                nodes = solutionNodes.get(packName);
            }
            else
            {
                nodes = new ArrayList<>();
                solutionNodes.put(packName, nodes);
            }
            nodes.add(node);
            // is this solution among the selected ones
            if (solution.getComponent().isSelected())
            {
                // One selected solution is enough to mark the whole dependency as solved; this
                // state is never reset to TO_BE_SOLVED here.
                status = DependencyNodeStatus.ALREADY_SOLVED;
            }
        }

        // Example: a peripheral with three solutions from one pack gets three direct solution
        // children, while a component with the same solutions gets one PackSolutionNode holding
        // all three. Solutions spread over two packs always give two pack nodes.
        if (solutionNodes.size() == 1 && skipPackNode)
        {
            // The map holds exactly one key here, so element zero is the only pack.
            final String[] entryNames = solutionNodes.keySet().toArray(new String[0]);
            for (DependencySolutionNode solutionNode : solutionNodes.get(entryNames[0]))
            {
                add(solutionNode);
            }
        }
        else
        {
            for (Map.Entry<String, List<DependencySolutionNode>> entry : solutionNodes.entrySet())
            {
                add(new PackSolutionNode(entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * Check if the last element of the path is not a separator but something to select
     *
     * @param path a tree path to test
     *
     * @return true if the path leads to something to select
     */
    public static boolean isSelectablePath(TreePath path)
    {
        // Solution nodes and the root node count as selectable; every other node type is treated
        // as a separator.
        final Object item = path.getLastPathComponent();
        return item instanceof DependencySolutionNode || item instanceof DependencyRootNode;
    }

    /**
     * Add child nodes for a condition dependency
     *
     * @param node root node
     * @param condition condition to use to populate the node
     *
     * @return true if sub nodes were added
     */
    public static boolean fillChildDependencies(DefaultMutableTreeNode node,
            ConditionDependency condition)
    {
        // Becomes true as soon as any child node is added.
        boolean unresolvedConditionsFound = false;
        // A verified condition adds nothing and returns false.
        if (!condition.isVerified())
        {
            for (GenericDependency required : condition.getRequiredList())
            {
                if (!required.isVerified())
                {
                    // Required and accepted entries are listed only while still unverified.
                    node.add(new RequiredDependencyNode(required));
                    unresolvedConditionsFound = true;
                }
            }
            for (GenericDependency accepted : condition.getAcceptedList())
            {
                if (!accepted.isVerified())
                {
                    node.add(new AcceptedDependencyNode(accepted));
                    unresolvedConditionsFound = true;
                }
            }
            for (GenericDependency denied : condition.getDeniedList())
            {
                // Denied entries are listed when verified, since then the denied item is present.
                if (denied.isVerified())
                {
                    node.add(new DeniedDependencyNode(denied));
                    unresolvedConditionsFound = true;
                }
            }
        }
        return unresolvedConditionsFound;
    }
}
