package com.st.microxplorer.db;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Stands in for the host program's compatibility rule: rewrites the values of the properties whose
 * key fully matches a regular expression, part by part when a separator is given.
 */
public class Rule {
    /** Separator value meaning that the whole value is rewritten at once. */
    public static final String NO_SEPARATOR = "__No_Separator";

    private final String keyRegex;
    private final String valueRegex;
    private final String replacement;
    private final String separator;
    private final String parserCondition;

    /** @param dbVersion the host database version the rule targets; unused by the stand-in */
    public Rule(String dbVersion, String keyRegex, String valueRegex, String replacement,
            String separator, String parserCondition) {
        this.keyRegex = keyRegex;
        this.valueRegex = valueRegex;
        this.replacement = replacement;
        this.separator = separator;
        this.parserCondition = parserCondition;
    }

    /** The stand-in keeps no rule names. */
    public void setRuleName(String ruleName) {
    }

    /** @return the condition of the rule, or null when it has none */
    public String getParserCondition() {
        return parserCondition;
    }

    /** Rewrites the values of the matching properties in place. */
    public void applyCompatibilityRules(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            if (key.matches(keyRegex)) {
                String value = properties.getProperty(key);
                if (NO_SEPARATOR.equals(separator)) {
                    value = value.replaceAll(valueRegex, replacement);
                } else {
                    String[] parts = value.split(Pattern.quote(separator), -1);
                    for (int i = 0; i < parts.length; i++) {
                        parts[i] = parts[i].replaceAll(valueRegex, replacement);
                    }
                    value = String.join(separator, parts);
                }
                properties.setProperty(key, value);
            }
        }
    }
}
