/*
 * Method elements default to the shared JavaMethodCompletionBuilder, which uses the return type
 * for the entry and parses getArguments into parameters. Argument entries that do not have exactly
 * two tokens are dropped there.
 */
package com.calnolio.common.ide.java.completion.element;

import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaMethodCompletionBuilder;

import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public interface MethodCompletionElement extends CompletionElement<MethodCompletionElement> {

    @NotNull
    Text getReturnType();

    /**
     * Arguments string in the format: [Type] [name],
     */
    @NotNull
    Text getArguments();

    @Override
    default JavaCompletionBuilder<MethodCompletionElement> getCompletionBuilder() {
        return JavaMethodCompletionBuilder.COMPLETION_BUILDER;
    }
}
