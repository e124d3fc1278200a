package com.st.microxplorer.db;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the host program's compatibility file reader. The stand-in format is
 * {@code <rules><rule name="" dbVersion="" key="regex" value="regex" replacement="$1"
 * separator="__No_Separator" condition=""/></rules>}; an empty condition means none.
 */
public class RulesReader {
    private static final Logger LOGGER = LogManager.getLogger(RulesReader.class);

    private final ApplicableRules rules = new ApplicableRules();

    /** Reads the file; a file that cannot be read gives no rules. */
    public RulesReader(String path) {
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(path)).getDocumentElement().getElementsByTagName("rule");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                String condition = element.getAttribute("condition").trim();
                String separator = element.getAttribute("separator");
                Rule rule = new Rule(element.getAttribute("dbVersion"), element.getAttribute("key"),
                        element.getAttribute("value"), element.getAttribute("replacement"),
                        separator.isEmpty() ? Rule.NO_SEPARATOR : separator,
                        condition.isEmpty() ? null : condition);
                rule.setRuleName(element.getAttribute("name"));
                rules.getlistofRules().add(rule);
            }
        } catch (Exception e) {
            LOGGER.error("Cannot read compatibility rules " + path + ": " + e.getMessage());
        }
    }

    public ApplicableRules getRules() {
        return rules;
    }
}
