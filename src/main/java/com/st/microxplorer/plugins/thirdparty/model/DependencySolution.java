/*
 * One component that can satisfy a dependency, tagged INTERNAL or EXTERNAL, with an HTML
 * description for display and an ordering taken from the component.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

public class DependencySolution implements Comparable<DependencySolution> {

    private final DependencySolutionType type;
    private final ModelComponent component;


    public DependencySolution(ModelComponent component, boolean isInternal) {
        super();
        this.component = component;
        this.type = isInternal ? DependencySolutionType.INTERNAL : DependencySolutionType.EXTERNAL;
    }

    public ModelComponent getComponent() {
        return component;
    }

    public DependencySolutionType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("<html>");
        // A peripheral shows only its bold subgroup. Another component shows its group, optional
        // subgroup and optional variant, e.g. "Component <b>G/S</b> / Variant <b>V</b>", plus a
        // debug string in advanced mode.
        if (component.isPeripheral()) {
            text.append("<b>" + component.getSubGroup() + "</b>");
        } else {
            text.append("Component <b>" + component.getGroup());
            String subGroup = component.getSubGroup();
            if ((null != subGroup) && !subGroup.isEmpty()) {
                text.append("/" + subGroup);
            }
            text.append("</b>");
            String variant = component.getVariant();
            if ((null != variant) && !variant.isEmpty()) {
                text.append(" / Variant <b>" + variant + "</b>");
            }
            if (SharedServices.isAdvancedModeEnabled()) {
                text.append(" (").append(component.toDebugString()).append(")");
            }
        }
        text.append("</html>");
        return text.toString();
    }

    @Override
    public int compareTo(DependencySolution o) {
        // Sorts by component alone; the solution type plays no part in the order.
        return component.compareTo(o.component);
    }

}
