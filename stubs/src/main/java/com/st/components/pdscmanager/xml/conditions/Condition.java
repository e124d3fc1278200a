package com.st.components.pdscmanager.xml.conditions;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC condition: one {@code /package/conditions/condition}
 * element with its id and its accept, require and deny tests in document order.
 */
public class Condition {
    private final String id;
    private final List<Test> acceptList = new ArrayList<>();
    private final List<Test> requireList = new ArrayList<>();
    private final List<Test> denyList = new ArrayList<>();

    public Condition(Element condition) {
        id = condition.getAttribute("id");
        for (Element test : PdscPackages.children(condition, null)) {
            switch (test.getTagName()) {
                case "accept":
                    acceptList.add(new Test(test));
                    break;
                case "require":
                    requireList.add(new Test(test));
                    break;
                case "deny":
                    denyList.add(new Test(test));
                    break;
                default:
                    break;
            }
        }
    }

    public String getId() {
        return id;
    }

    public List<Test> getAcceptList() {
        return acceptList;
    }

    public List<Test> getRequireList() {
        return requireList;
    }

    public List<Test> getDenyList() {
        return denyList;
    }
}
