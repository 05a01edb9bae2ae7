/*
 * Builds the completion entries for a method element. It adds a FunctionCompletion, named after
 * the method and typed by its return type, to the base provider. When arguments are given, the
 * entry also gets a parameter list, and each parameter becomes a variable completion in a provider
 * specific to the element. parseParameters turns the element's comma-separated argument text into
 * Parameter objects that feed both uses, so an argument it rejects is missing from both.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.MethodCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.fife.ui.autocomplete.AbstractCompletionProvider;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

public class JavaMethodCompletionBuilder implements JavaCompletionBuilder<MethodCompletionElement> {

    public static final JavaMethodCompletionBuilder COMPLETION_BUILDER = new JavaMethodCompletionBuilder();

    private static final String PARAM_SEPARATOR = ",";
    private static final String WHITESPACE_PATTERN = "\\s+";

    private JavaMethodCompletionBuilder() {
    }

    @Override
    public void fill(NodeResolver resolver, JavaCodeCompletion completion, MethodCompletionElement element) {
        AbstractCompletionProvider baseCompletionProvider = completion.getBaseCompletionProvider();
        FunctionCompletion functionCompletion = new MethodCompletion(baseCompletionProvider, element);
        // A NIL argument text means no parameters are attached and no specific provider is
        // requested; the method entry is still added below.
        if (!element.getArguments().isNIL()) {
            List<ParameterizedCompletion.Parameter> parameters = parseParameters(element.getArguments());
            functionCompletion.setParams(parameters);

            // The parameters are offered again as plain variable completions in the provider that
            // the completion object returns for this element, so the same names and types also
            // appear there.
            AbstractCompletionProvider specificCompletionProvider =
                    completion.getSpecificCompletionProvider(element, true);

            for (ParameterizedCompletion.Parameter parameter : parameters) {
                specificCompletionProvider.addCompletion(
                        new ParameterCompletion(specificCompletionProvider, parameter.getName(), parameter.getType()));
            }
        }
        baseCompletionProvider.addCompletion(functionCompletion);
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, then splits on runs of whitespace
     * and keeps only pieces with exactly two tokens. For "String a, int b" this yields a parameter
     * with type String and name a, and one with type int and name b. "final int c" has three
     * tokens, so it is skipped.
     */
    private List<ParameterizedCompletion.Parameter> parseParameters(Text arguments) {
        List<ParameterizedCompletion.Parameter> result = new ArrayList<>();
        String[] params = arguments.stringValue().split(PARAM_SEPARATOR);
        for (String param : params) {
            String trimmedParam = param.trim();
            if (!trimmedParam.isEmpty()) {
                String[] nameAndType = trimmedParam.split(WHITESPACE_PATTERN);
                if (nameAndType.length == 2) {
                    result.add(new ParameterizedCompletion.Parameter(nameAndType[0], nameAndType[1]));
                }
            }
        }
        return result;
    }

    private static class ParameterCompletion extends VariableCompletion {

        ParameterCompletion(CompletionProvider provider, String name, String type) {
            super(provider, name, type);
        }

        @Override
        public String getShortDescription() {
            // Every parameter entry shows the same fixed UI text as its description, rendered
            // through the display format context, and the same fixed blue ring icon.
            return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Methodenparameter"));
        }

        @Override
        public Icon getIcon() {
            return IconService.get().createIcon(Symbol.RING_BLUE_16);
        }
    }

    private static class MethodCompletion extends FunctionCompletion {

        private final MethodCompletionElement element;

        MethodCompletion(CompletionProvider provider, MethodCompletionElement node) {
            super(provider, node.getNodeName().stringValue(), node.getReturnType().stringValue());
            // The return type is used both as the completion's type and as its return value
            // description.
            setReturnValueDescription(node.getReturnType().stringValue());
            element = node;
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
