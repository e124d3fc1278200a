package com.st.ipmodeconfigmanager.engine;

import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.ipmodeconfigmanager.xml.FilterComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the host program's condition manager: keeps the conditions of a pack, turns each
 * offered component into a FilterComponent (in order) and lists the components that the
 * conditions of the offered components require (component tests of require/accept, following
 * condition references).
 */
public class ConditionMgr {
    private final Map<String, Condition> conditions = new HashMap<>();
    private final List<FilterComponent> offered = new ArrayList<>();
    private final List<Component> references = new ArrayList<>();
    private final Map<String, FilterComponent> required = new LinkedHashMap<>();

    /** Resets the manager with the conditions of a pack. */
    public void initLists(List<Condition> conditionList) {
        conditions.clear();
        offered.clear();
        references.clear();
        required.clear();
        for (Condition condition : conditionList) {
            conditions.put(condition.getId(), condition);
        }
    }

    public void addOfferedComponent(Component component) {
        offered.add(new FilterComponent(component));
    }

    /** Records a component whose condition dependencies are listed by genDependencies. */
    public void addComponentReference(Component component) {
        references.add(component);
    }

    /** Builds the required list from the conditions of the referenced components. */
    public void genDependencies() {
        required.clear();
        for (Component component : references) {
            addRequired(component.getCondition(), new HashSet<>());
        }
    }

    /** Nothing to model beyond the required list built by genDependencies. */
    public void genDepencenciesModel() {
        // The stand-in keeps no dependency model.
    }

    /** Nothing to compute beyond the required list built by genDependencies. */
    public void computeDependencies() {
        // The stand-in keeps no dependency model.
    }

    private void addRequired(String conditionId, Set<String> visited) {
        Condition condition = conditions.get(conditionId);
        if (condition == null || !visited.add(conditionId)) {
            return;
        }
        List<Test> tests = new ArrayList<>(condition.getRequireList());
        tests.addAll(condition.getAcceptList());
        for (Test test : tests) {
            if (test.getAttributeList().stream().anyMatch(name -> name.startsWith("C"))) {
                FilterComponent component = new FilterComponent(test.getValue("Cvendor"),
                        test.getValue("Cclass"), test.getValue("Cbundle"), test.getValue("Cgroup"),
                        test.getValue("Csub"), test.getValue("Cvariant"), test.getValue("Cversion"),
                        test.getValue("Capiversion"));
                required.putIfAbsent(String.join("\u0000", component.getCvendor(),
                        component.getCclass(), component.getCbundle(), component.getCgroup(),
                        component.getCsub(), component.getCvariantType(), component.getCversion(),
                        component.getCapiversion()), component);
            }
            addRequired(test.getConditionId(), visited);
        }
    }

    /** @return a copy of the offered components, in the order they were added */
    public List<FilterComponent> getOfferedFilterComponentList() {
        return new ArrayList<>(offered);
    }

    public List<FilterComponent> getRequiredFilterComponentList() {
        return new ArrayList<>(required.values());
    }
}
