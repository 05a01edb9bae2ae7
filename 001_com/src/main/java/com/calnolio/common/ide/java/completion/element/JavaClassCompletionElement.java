/*
 * Class completion elements default to the shared JavaClassCompletionBuilder, so implementers only
 * supply the name, description and symbol.
 */
package com.calnolio.common.ide.java.completion.element;

import com.calnolio.common.ide.java.completion.builder.JavaClassCompletionBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;

public interface JavaClassCompletionElement extends CompletionElement<JavaClassCompletionElement> {

    @Override
    default JavaCompletionBuilder<JavaClassCompletionElement> getCompletionBuilder() {
        return JavaClassCompletionBuilder.COMPLETION_BUILDER;
    }
}
