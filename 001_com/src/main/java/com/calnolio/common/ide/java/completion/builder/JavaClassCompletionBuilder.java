/*
 * Turns a class completion element into one BasicCompletion registered with the base completion
 * provider of a JavaCodeCompletion. fill builds the private ClassCompletion, which keeps the
 * element and reads its description and icon from it each time the completion list asks for them.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.JavaClassCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;

import javax.swing.Icon;

import ln.base_data.IconService;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.CompletionProvider;

public class JavaClassCompletionBuilder implements JavaCompletionBuilder<JavaClassCompletionElement> {

    /**
     * Shared stateless instance that JavaClassCompletionElement returns as its builder; the
     * private constructor keeps other classes from creating further instances.
     */
    public static final JavaClassCompletionBuilder COMPLETION_BUILDER = new JavaClassCompletionBuilder();

    private JavaClassCompletionBuilder() {
    }

    @Override
    public void fill(NodeResolver resolver, JavaCodeCompletion completion, JavaClassCompletionElement element) {
        ClassCompletion classCompletion = new ClassCompletion(completion.getBaseCompletionProvider(), element);
        completion.getBaseCompletionProvider().addCompletion(classCompletion);
    }

    private static class ClassCompletion extends BasicCompletion {

        private final JavaClassCompletionElement element;

        public ClassCompletion(CompletionProvider provider, JavaClassCompletionElement node) {
            // The node name, converted with stringValue, becomes the text inserted when the entry
            // is chosen.
            super(provider, node.getNodeName().stringValue());
            element = node;
        }

        @Override
        public String getShortDescription() {
            return element.getDescriptionString();
        }

        @Override
        public Icon getIcon() {
            // The element's symbol is turned into an icon on every call rather than once in the
            // constructor.
            return IconService.get().createIcon(element.getSymbol());
        }
    }
}
