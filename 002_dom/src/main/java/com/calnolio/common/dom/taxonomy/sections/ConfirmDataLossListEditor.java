package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A ListEditor that is used in conjunction with ConfirmDataLossListEditorModel in case that confirmation dialogs
 * should be displayed and handled.
 */
public class ConfirmDataLossListEditor extends ListEditor {

    public ConfirmDataLossListEditor(@NotNull ConfirmDataLossListEditorModel listEditorModel) {
        super(listEditorModel);
    }

    @Override
    public void handleAdditionalSelection(Object obj, Collection selectedIds) {
        ConfirmDataLossListEditorModel model = (ConfirmDataLossListEditorModel) getListEditorModel();
        // Applies the selection only if the user confirmed in the preceding prompt.
        if (model.isConfirmed()) {
            // No further confirmation prompts while the selection is being applied.
            model.suppressConfirmPrompt();
            super.handleAdditionalSelection(obj, selectedIds);
            // Also clears the confirmed flag, so the next action must be confirmed anew.
            model.resetConfirmPrompt();
        }
    }
}
