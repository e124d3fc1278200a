package com.st.components.util;

/**
 * Stands in for the host program's command line callback: runs one registered command.
 */
public interface CommandLineListener {
    /**
     * @param args the arguments typed after the command name
     * @return true when the command succeeded
     */
    boolean onCommandEntered(String[] args);
}
