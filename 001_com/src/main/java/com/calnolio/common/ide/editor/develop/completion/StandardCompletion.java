/*
 * Supplies only template completions through a single base provider, which every text area shares
 * because no editor-specific providers exist.
 */
package com.calnolio.common.ide.editor.develop.completion;

import com.calnolio.common.ide.template.IDETemplateManager;

import org.fife.ui.autocomplete.AbstractCompletionProvider;

/**
 * Extends {@link AbstractCodeCompletion} to provide base completions that are standard,
 * e.g. LN templates.
 */
public class StandardCompletion extends AbstractCodeCompletion {

    public StandardCompletion(IDETemplateManager templateManager) {
        super(templateManager);

        refill();
    }

    @Override
    public void refill() {
        getBaseCompletionProvider().clear();
        configureCompletionForJava();
    }

    @Override
    protected AbstractCompletionProvider getSpecificCompletionProvider(Object object, boolean create) {
        // Ignores both arguments, so activate installs the same base provider for each text area.
        return getBaseCompletionProvider();
    }
}
