/*
 * Adds a getter-style FunctionCompletion for a reference element, but only when the element's
 * isCreateGetter flag is true; otherwise fill adds nothing. The getter name is a prefix followed
 * by the camel-case form of the node name, and the return type comes from the element through the
 * NodeResolver. The class is generic and open to subclasses, so
 * JavaReferenceWithSetterCompletionBuilder extends it and calls this fill after adding its setter.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.JavaReferenceCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaFieldReferenceMethodNode;
import com.calnolio.common.ide.util.InternalIDEUtil;

import javax.swing.Icon;

import ln.base_data.IconService;

import org.fife.ui.autocomplete.AbstractCompletionProvider;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;

public class JavaReferenceCompletionBuilder<T extends JavaReferenceCompletionElement>
        implements JavaCompletionBuilder<T> {

    /**
     * Shared instance for the raw reference element type. The constructor is the implicit public
     * one, so subclasses can create their own instances.
     */
    public static final JavaReferenceCompletionBuilder<JavaReferenceCompletionElement> COMPLETION_BUILDER =
            new JavaReferenceCompletionBuilder<>();

    @Override
    public void fill(NodeResolver resolver, JavaCodeCompletion completion, T element) {
        AbstractCompletionProvider baseCompletionProvider = completion.getBaseCompletionProvider();
        if (element.isCreateGetter().isTrue()) {
            baseCompletionProvider.addCompletion(
                    new GetterCompletion(baseCompletionProvider, element, resolver, completion.useData()));
        }
    }

    private static class GetterCompletion extends FunctionCompletion {

        private final JavaReferenceCompletionElement element;

        GetterCompletion(CompletionProvider provider, JavaReferenceCompletionElement element, NodeResolver resolver,
                         boolean useData) {
            super(provider, getterPrefix(element, resolver, useData) +
                    InternalIDEUtil.getCamelCaseName(element.getNodeName().stringValue()), element.getReturnType(resolver));
            this.element = element;
        }

        @Override
        public String getShortDescription() {
            return element.getDescriptionString();
        }

        @Override
        public Icon getIcon() {
            return IconService.get().createIcon(element.getSymbol());
        }

        private static String getterPrefix(JavaReferenceCompletionElement element, NodeResolver resolver,
                                           boolean useData) {
            // Elements that are a JavaFieldReferenceMethodNode get their prefix from that node's
            // resolved value and the completion's useData flag; all other elements fall back to
            // "get".
            if (element instanceof JavaFieldReferenceMethodNode) {
                return JavaFieldReferenceMethodNode.getGetterPrefix(
                        ((JavaFieldReferenceMethodNode) element).getValue(resolver), useData);
            }
            return "get";
        }
    }
}
