package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.lisa.util.compiler.CompilationResult;

/**
 * An interface to represent classes that are responsible for providing Java code elements.
 */
public interface JavaCodeOwner extends Validatable {
    /**
     * Receives the outcome of compiling the code from getSourceCode under the class name from
     * getJavaClassName.
     */
    void updateCompilationResult(CompilationResult result);
    String getJavaClassName();
    String getSourceCode();
    boolean isKillingInProgress();
    JavaCode.CompilationState getCompilationState();
}
