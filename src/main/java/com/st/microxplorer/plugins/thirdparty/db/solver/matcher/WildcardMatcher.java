package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import java.util.regex.Pattern;

/**
 * Matches a String against a PDSC pattern where '*' stands for any run of characters (also
 * none) and '?' for exactly one character; "DEMO32F4*" matches "DEMO32F407VGTx". Case-sensitive.
 * Other values never match.
 */
class WildcardMatcher implements ValueMatcher {

    private final Pattern pattern;

    public WildcardMatcher(final String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        this.pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    static boolean containsWildcardCharacters(final String value) {
        return value.indexOf('*') >= 0 || value.indexOf('?') >= 0;
    }

    @Override
    public boolean matches(Object value) {
        return value instanceof String && pattern.matcher((String) value).matches();
    }
}
