/*
 * Extends the reference builder for field references, so that an element can contribute a setter
 * entry as well as the getter. fill adds the setter first when isCreateSetter is true, then
 * delegates to the parent, which adds the getter only if isCreateGetter is true. Either entry,
 * both or neither may result.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.JavaFieldReferenceCompletionElement;
import com.calnolio.common.ide.java.completion.element.JavaReferenceCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.util.InternalIDEUtil;

import java.util.Arrays;

import javax.swing.Icon;

import ln.base_data.IconService;

import org.fife.ui.autocomplete.AbstractCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;

public class JavaReferenceWithSetterCompletionBuilder
        extends JavaReferenceCompletionBuilder<JavaFieldReferenceCompletionElement> {

    public static final JavaReferenceWithSetterCompletionBuilder COMPLETION_BUILDER =
            new JavaReferenceWithSetterCompletionBuilder();

    private JavaReferenceWithSetterCompletionBuilder() {
    }

    @Override
    public void fill(NodeResolver resolver, JavaCodeCompletion completion, JavaFieldReferenceCompletionElement element) {
        if (element.isCreateSetter().isTrue()) {
            AbstractCompletionProvider baseCompletionProvider = completion.getBaseCompletionProvider();
            FunctionCompletion setterCompletion =
                    new SetterCompletion(baseCompletionProvider, element, resolver);
            baseCompletionProvider.addCompletion(setterCompletion);
        }
        // Called in every case, so the getter decision stays with the parent and does not depend
        // on the setter flag.
        super.fill(resolver, completion, element);
    }

    private static class SetterCompletion extends FunctionCompletion {

        private final JavaReferenceCompletionElement element;

        SetterCompletion(AbstractCompletionProvider provider, JavaFieldReferenceCompletionElement element,
                         NodeResolver resolver) {
            // Setter names are "set" plus the camel-case node name, with return type void, and do
            // not use the getter prefix logic.
            super(provider, "set" + InternalIDEUtil.getCamelCaseName(element.getNodeName().stringValue()), "void");
            this.element = element;

            String arguments = element.getArguments(resolver);
            // A blank argument string leaves the setter without parameters.
            if (!arguments.trim().isEmpty()) {
                // Non-blank arguments are expected as a type and a name separated by single
                // spaces, such as "int count". The first token goes in the Parameter's type
                // position and the second in its name position; any further tokens are ignored.
                String[] arg = arguments.split(" ");
                ParameterizedCompletion.Parameter parameter = new ParameterizedCompletion.Parameter(arg[0], arg[1]);
                setParams(Arrays.asList(parameter));
            }
        }

        @Override
        public String getShortDescription() {
            return element.getDescriptionString();
        }

        @Override
        public Icon getIcon() {
            return IconService.get().createIcon(element.getSymbol());
        }
    }
}
