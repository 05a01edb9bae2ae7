/*
 * Contract that turns one completion element into entries in a JavaCodeCompletion; each element
 * picks its builder through CompletionElement.getCompletionBuilder.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.CompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;

public interface JavaCompletionBuilder<T extends CompletionElement> {

    void fill(NodeResolver resolver, JavaCodeCompletion completion, T element);

}
