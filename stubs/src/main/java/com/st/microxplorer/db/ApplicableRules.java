package com.st.microxplorer.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's set of compatibility rules read from a compatibility file.
 */
public class ApplicableRules {
    private final List<Rule> rules = new ArrayList<>();

    /** @return the rules, a mutable list */
    public List<Rule> getlistofRules() {
        return rules;
    }
}
