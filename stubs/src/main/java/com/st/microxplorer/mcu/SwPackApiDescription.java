package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's description of an API provided by a software pack; the host
 * requires no method of it.
 */
public interface SwPackApiDescription {
}
