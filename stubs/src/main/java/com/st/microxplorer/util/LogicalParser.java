/*
 * Evaluates a condition by recursive descent: or calls and, which calls unary, all reading the
 * shared text and pos fields that checkCondition resets under its lock. Both operands of | and &
 * are always evaluated.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;

/**
 * Stands in for the host program's condition parser. Grammar: true, false, !, &amp;, |,
 * parentheses, and atoms PARAM=VALUE, PARAM!=VALUE or PARAM (meaning PARAM=true). A parameter is
 * looked up in the given IP, else in the third-party IPs of the Mcu; an unknown one is false. A
 * null or blank condition is true.
 */
public class LogicalParser {
    private static final String SEPARATORS = "&|()!=";

    private final Mcu mcu;
    private String text;
    private int pos;
    private IP ip;

    public LogicalParser(Mcu mcu) {
        this.mcu = mcu;
    }

    public boolean checkCondition(String condition) {
        return checkCondition(condition, null, null);
    }

    public synchronized boolean checkCondition(String condition, IP ip, Object extra) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        text = condition;
        pos = 0;
        this.ip = ip;
        return or();
    }

    private boolean or() {
        boolean result = and();
        while (eat('|')) {
            // A second bar is eaten if present, so "A|B" and "A||B" parse alike.
            eat('|');
            boolean next = and();
            result = result || next;
        }
        return result;
    }

    private boolean and() {
        boolean result = unary();
        while (eat('&')) {
            eat('&');
            boolean next = unary();
            result = result && next;
        }
        return result;
    }

    private boolean unary() {
        if (eat('!')) {
            return !unary();
        }
        if (eat('(')) {
            boolean result = or();
            eat(')');
            return result;
        }
        String param = word();
        if (param.equals("true") || param.equals("false")) {
            return Boolean.parseBoolean(param);
        }
        boolean negate = false;
        String expected = "true";
        skipSpaces();
        if (text.startsWith("!=", pos)) {
            pos += 2;
            negate = true;
            expected = word();
        } else if (eat('=')) {
            eat('=');
            expected = word();
        }
        String value = lookup(param);
        return value != null && value.equals(expected) != negate;
    }

    private String lookup(String param) {
        if (ip instanceof ThirdPartySw && ((ThirdPartySw) ip).getParameterValue(param, null) != null) {
            return ((ThirdPartySw) ip).getParameterValue(param, null);
        }
        for (ThirdPartySw sw : mcu.getThirdParties()) {
            if (sw.getParameterValue(param, null) != null) {
                return sw.getParameterValue(param, null);
            }
        }
        return null;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private String word() {
        skipSpaces();
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                && SEPARATORS.indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return text.substring(start, pos);
    }
}
