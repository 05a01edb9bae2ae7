/*
 * Field reference elements default to the builder that can add both setter and getter entries.
 * getArguments supplies the setter's parameter text, which that builder reads as a space-separated
 * type and name, or as blank for no parameter.
 */
package com.calnolio.common.ide.java.completion.element;

import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaReferenceWithSetterCompletionBuilder;
import com.calnolio.common.ide.nodes.NodeResolver;

import org.jetbrains.annotations.NotNull;

public interface JavaFieldReferenceCompletionElement extends JavaReferenceCompletionElement<JavaFieldReferenceCompletionElement> {

    @NotNull
    String getArguments(NodeResolver resolver);

    @Override
    default JavaCompletionBuilder<JavaFieldReferenceCompletionElement> getCompletionBuilder() {
        return JavaReferenceWithSetterCompletionBuilder.COMPLETION_BUILDER;
    }
}
