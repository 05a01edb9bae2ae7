package com.calnolio.common.dom.script.java;

import java.util.Comparator;

public class HelperClassPart {
    /** Comparator comparing the parts by their class name. */
    public static final Comparator<HelperClassPart> HELPER_CLASS_PART_COMPARATOR =
            Comparator.comparing(helperClassPart -> helperClassPart.javaClassName);

    private String javaClassName;
    private String sourceCode;

    /**
     * Static Factory that creates an HelperClassPart instance which represents a CompilationUnit
     *
     * @param javaClassName	Fully qualified name of the Compilation Unit
     * @param sourceCode	Source code of the Compilation Unit
     */
    public static HelperClassPart createCompilationUnit(String javaClassName, String sourceCode) {
        // Currently the only way to create an instance; both values are stored as given.
        return new HelperClassPart(javaClassName, sourceCode);
    }

    /**
     * Constructor that requires all the input parameters from the static factories
     * and sets the fields accordingly.
     *
     * @param javaClassName
     * @param sourceCode
     */
    private HelperClassPart(String javaClassName, String sourceCode) {
        this.javaClassName = javaClassName;
        this.sourceCode = sourceCode;
    }

    /**
     * Get the JavaClassName
     *
     * @return java class name as String
     */
    public String getJavaClassName() {
        return javaClassName;
    }

    /**
     * Get the SourceCode of the HelPerClass.
     *
     * @return source code as String
     */
    String getSourceCode() {
        return sourceCode;
    }
}
