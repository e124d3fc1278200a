package com.st.components.pdscmanager.xml.conditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Stands in for the host program's PDSC condition test: one {@code accept}, {@code require} or
 * {@code deny} element, giving its attribute names as written, their raw values and the referenced
 * condition id.
 */
public class Test {
    /** Attributes in document order, without {@code condition} and schema attributes. */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final String conditionId;

    public Test(Element test) {
        NamedNodeMap map = test.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            String name = map.item(i).getNodeName();
            if (!name.equals("condition") && !name.startsWith("xs:") && !name.startsWith("xsi:")
                    && !name.startsWith("xmlns")) {
                attributes.put(name, map.item(i).getNodeValue());
            }
        }
        conditionId = test.getAttribute("condition");
    }

    public List<String> getAttributeList() {
        return new ArrayList<>(attributes.keySet());
    }

    /** @return the raw value of the attribute, "" when the test does not set it */
    public String getValue(String attrName) {
        return attributes.getOrDefault(attrName, "");
    }

    /** @return the id of the referenced condition, "" when absent */
    public String getConditionId() {
        return conditionId;
    }
}
