package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the host program's code generator: a static sink for the defines the plug-in asks
 * to generate.
 */
public class CodeGenerator {
    private static final List<Variable> GENERATED_DEFINES = new ArrayList<>();

    private CodeGenerator() {
    }

    /** Read-only live view of the defines added so far. */
    public static List<Variable> getListOfGeneratedDefines() {
        return Collections.unmodifiableList(GENERATED_DEFINES);
    }

    public static void addGeneratedDefine(Variable define) {
        GENERATED_DEFINES.add(define);
    }
}
