package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog which is used to choose the variables to be accessed.
 */
final class AccessDialog {
    private final List<JavaVariableSource> variables = new ArrayList<>();
    private final ListEditor variableEditor = new ListEditor();
    private final FormPanel formPanel = new FormPanel(true);

    /**
     * Shows the {@link AccessDialog} and returns the result that was selected.
     *
     * @param context The DOM context
     * @return A {@link AccessDialogResult} with the selected variables.
     * */
    @NotNull
    static AccessDialogResult showDialog(DOMUIContext context) {
        // The editor's model writes straight into accessDialog.variables, so after show() returns
        // the list holds whatever the user entered, even when the dialog was cancelled; callers
        // must check isCanceled.
        final AccessDialog accessDialog = new AccessDialog(context);

        // onCommit routes OK through validateAndRun, which calls the runnable to close the dialog
        // only when at least one variable has been chosen.
        final XOKCancelDialog dlg = DialogBuilder.forOKCancel(context)
                .owner(context)
                .content(accessDialog.formPanel)
                .onCommit(accessDialog::validateAndRun)
                .title(UIText.DE("Element anlegen"))
                .create();
        dlg.show();

        return new AccessDialogResult(dlg.isCanceled(), accessDialog.variables);
    }

    /**
     * Creates a new {@link AccessDialog}.
     *
     * @param context The DOM UI context
     * */
    private AccessDialog(DOMUIContext context) {
        // The cast assumes the current DOM root is an AbstractUIRootNode; any other root makes the
        // cast throw ClassCastException.
        AbstractUIRootNode uiRoot = (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();
        assert uiRoot != null;

        DOMTreeSelectionField selection = DOMTreeSelectionField.createCellEditor(new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                // Only a JavaVariableSource leaf can be selected; folders and other nodes are
                // rejected with a message.
                if (!(path.getTreePath().getLastPathComponent() instanceof JavaVariableSource)) {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie eine Variable aus!"));
                }
            }
        }, uiRoot.getVariableRootFolderElements());
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(selection);
        variableEditor.setModel(new SimpleListEditorModel(variables, UIText.DE("Name"),
                format, null));
        // The dialog is repacked whenever the list changes, so added rows stay visible. If the
        // form is not inside a dialog yet, nothing happens.
        variableEditor.addListViewModelEditorListener(() -> Optional.ofNullable(LNSwingUtilities
                .getXDialogAncestorOrNull(formPanel))
                .ifPresent(XWindow::pack));

        buildLayout();
    }

    /** Verifies the user selection and runs the given runnable if the selection is correct. */
    private void validateAndRun(Runnable runnable) {
        // An empty list is the only thing rejected; duplicate entries are not checked.
        if (variables.isEmpty()) {
            LNOptionPane.showErrorMessage(formPanel, UIText.DE("Element anlegen"),
                    UIText.DE("Bitte wählen Sie mindestens eine Variable aus!"));
        } else {
            runnable.run();
        }
    }

    /** Builds the form panel of this dialog. */
    private void buildLayout() {
        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")),
                FormAlignment.LABEL_WEST);
        formPanel.add(1, 0, LNLabel.createMessageLabel(UIText.DE("Zugriff auf Variable")));

        formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Variable:")),
                FormAlignment.LABEL_WEST);
        formPanel.add(1, 1, variableEditor);
    }

    /**
     * The result of the {@link AccessDialog}.
     */
    static final class AccessDialogResult extends DialogResult {
        private final List<JavaVariableSource> variables;

        /**
         * Creates a new {@link AccessDialogResult}.
         *
         * @param canceled Indication, if the operation was canceled.
         * @param variables The variables
         * */
        private AccessDialogResult(boolean canceled, @NotNull List<JavaVariableSource> variables) {
            super(canceled);
            this.variables = variables;
        }

        /** Returns the variables. */
        @NotNull
        List<JavaVariableSource> getVariables() {
            // This returns a read-only view, not a copy, of the dialog's live list.
            return Collections.unmodifiableList(variables);
        }
    }
}
