/*
 * Registers a member completion element as a VariableCompletion in the base completion provider,
 * so the entry shows the member's name together with its type. The nested MemberCompletion keeps
 * the element and reads the description and icon from it on demand. The builder itself holds no
 * state and is used through its single shared instance.
 */
package com.calnolio.common.ide.java.completion.builder;

import com.calnolio.common.ide.editor.develop.completion.JavaCodeCompletion;
import com.calnolio.common.ide.java.completion.element.MemberCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;

import javax.swing.Icon;

import ln.base_data.IconService;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.VariableCompletion;

public class JavaMemberCompletionBuilder implements JavaCompletionBuilder<MemberCompletionElement> {

    public static final JavaMemberCompletionBuilder COMPLETION_BUILDER = new JavaMemberCompletionBuilder();

    private JavaMemberCompletionBuilder() {
    }

    @Override
    public void fill(NodeResolver resolver, JavaCodeCompletion completion, MemberCompletionElement element) {
        completion.getBaseCompletionProvider().addCompletion(new MemberCompletion(completion.getBaseCompletionProvider(), element));
    }

    private static class MemberCompletion extends VariableCompletion {

        private final MemberCompletionElement element;

        private MemberCompletion(CompletionProvider provider, MemberCompletionElement element) {
            // The name is the inserted text, and getType supplies the type shown beside it; both
            // are converted with stringValue.
            super(provider, element.getNodeName().stringValue(), element.getType().stringValue());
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
    }
}
