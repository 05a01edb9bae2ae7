/*
 * Common contract for anything offered in Java code completion: a name, a description, a symbol
 * for the icon and, through the self-referencing type parameter, a builder that accepts exactly
 * that element type.
 */
package com.calnolio.common.ide.java.completion.element;

import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;
import com.calnolio.lisa.resources.SymbolOwner;

import ln.base_data.text.Identifier;

public interface CompletionElement<T extends CompletionElement> extends SymbolOwner {

    Identifier getNodeName();

    String getDescriptionString();

    JavaCompletionBuilder<T> getCompletionBuilder();

}
