package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's severity of a software-pack component diagnostic.
 */
public enum SwPackDiagnosticSeverity {
    NONE, MINOR, MEDIUM, MAJOR
}
