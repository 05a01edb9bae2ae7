/*
 * Reference elements carry two Bool flags that decide whether getter and setter entries are built,
 * and getReturnType resolves the getter's type through the NodeResolver.
 */
package com.calnolio.common.ide.java.completion.element;

import com.calnolio.common.ide.nodes.NodeResolver;

import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

public interface JavaReferenceCompletionElement<T extends JavaReferenceCompletionElement>
        extends CompletionElement<T> {

    Bool isCreateGetter();
    Bool isCreateSetter();

    @NotNull
    String getReturnType(NodeResolver resolver);
}
