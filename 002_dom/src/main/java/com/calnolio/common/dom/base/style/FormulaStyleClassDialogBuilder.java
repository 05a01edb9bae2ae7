/*
 * Builds and shows an OK/Cancel dialog that edits a condition's name, formula string and variable
 * map. Each builder owns a fresh condition and a ConditionPanelModel built around it; the form
 * widgets and the list editor read and write that model under the keys "keyName", "keyCondition"
 * and "keyVariables". showDialog copies the given condition into the model before the dialog is
 * created. On commit it validates the builder's own condition, and it returns the cancel flag
 * together with that condition. The passed-in condition is only read, never written by this class.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Wird eingesetzt um einen KeyValue Condition im Formulastyling zu bearbeiten
 */
final class FormulaStyleClassDialogBuilder extends AbstractComplexDataDialogBuilder<FormulaStyleClassValueCondition> {

    /**
     * This builder-owned instance is what getData returns and what the caller receives, not the
     * condition passed to showDialog.
     */
    private final FormulaStyleClassValueCondition condition = new FormulaStyleClassValueCondition();
    /**
     * Field initializers run in declaration order, so condition must stay above this line;
     * otherwise the panel model would be built around null.
     */
    private final PanelModel panelModel = new FormulaStyleCellEditor.ConditionPanelModel(condition);

    public static ComplexDataResult<FormulaStyleClassValueCondition> showDialog(final DOMUIContext domUIContext, @NotNull final Data title,
            final Mode mode, final FormulaStyleClassValueCondition translatableCondition) {

        FormulaStyleClassDialogBuilder selectionDialogValueDialogBuilder = new FormulaStyleClassDialogBuilder(domUIContext, mode);
        // The dialog's commit action runs only when isInputValid returns true; on invalid input it
        // is skipped after the message is shown.
        OKCancelDialogBuilder builder = selectionDialogValueDialogBuilder.getBuilder(domUIContext, title, mode, true)
                .onCommit(runnable -> {
                    if (selectionDialogValueDialogBuilder.isInputValid()) {
                        runnable.run();
                    }
                });
        // load the condition being edited before the dialog is shown
        if (translatableCondition != null) {
            selectionDialogValueDialogBuilder.setData(translatableCondition);
        }
        XOKCancelDialog dialog = builder.create();
        dialog.show();

        // The edited condition is returned even when the dialog was canceled, so callers must
        // check the cancel flag before using it.
        return new ComplexDataResult<>(dialog.isCanceled(), selectionDialogValueDialogBuilder.getData());
    }

    private FormulaStyleClassDialogBuilder(final DOMUIContext uiContext, final Mode mode) {
        super(uiContext, mode);
        this.buildFormPanels(uiContext);
        // When the formula or the variables change, the enclosing dialog is repacked so it resizes
        // to fit the new content; before the panel is placed in a dialog there is no ancestor, and
        // the Optional then skips the pack.
        final PropertyChangeListener listener = evt -> {
            final XWindow ancestor = LNSwingUtilities.getXDialogAncestorOrNull(this.getRootPanel());
            Optional.ofNullable(ancestor).ifPresent(XWindow::pack);
        };
        panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyCondition", (listener));
        panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyVariables", (listener));
    }

    @Override
    protected FormulaStyleClassValueCondition getData() {
        return this.condition;
    }

    @Override
    protected void setData(final FormulaStyleClassValueCondition data) {
        // A null argument leaves the model at its defaults; otherwise the name, formula string and
        // variable map are copied into the model one by one, not the object itself.
        if (data != null) {
            this.panelModel.set("keyName", data.getName());
            this.panelModel.set("keyCondition", data.getFormulaString());
            this.panelModel.set("keyVariables", data.getVariableMap());
        }
    }

    private void buildFormPanels(DOMUIContext domUIContext) {
        final LNTextArea formulaStringArea = new LNTextArea();
        final LNButton commitButton = LNButton.createToolbarButton(Text.NIL, Symbol.COMMIT_16, UIText.DE("Formel übernehmen"));

        // Text typed into the area reaches the model only when the area loses focus or the commit
        // button is pressed.
        formulaStringArea.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                FormulaStyleClassDialogBuilder.this.panelModel.set("keyCondition", formulaStringArea.getText());
            }
        });
        commitButton.addActionListener(e -> this.panelModel.set("keyCondition", formulaStringArea.getText()));
        // Works in the reverse direction: model changes, such as those from setData, are pushed
        // into the text area.
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyCondition", evt -> {
            formulaStringArea.setText((String) FormulaStyleClassDialogBuilder.this.panelModel.get("keyCondition"));
        });

        // Each form panel is a grid with captions in column 0 and the values or editors in column
        // 1.
        FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
        generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
        generalPanel.add(1, 0, LNLabel.createMessageLabel(UIText.DE("Bedingung")));

        generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
        generalPanel.add(1, 1,
                new PanelStringField(this.panelModel, "keyName", LNFormattedTextField.WIDTH_MONTH_OF_RELATIVE_YEAR_FIELD),
                FormAlignment.HORIZONTAL_FILL);
        generalPanel.addColToFillIfSpaceAvailable(1);

        FormPanel conditionFormPanel = new FormPanel(UIText.DE("Bedingung"), false);
        conditionFormPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        conditionFormPanel.add(0, 0, formulaStringArea, FormAlignment.HORIZONTAL_FILL);
        // The text area takes column 0 and grows horizontally, while the commit button stays at
        // the top right in column 1.
        conditionFormPanel.add(1, 0, commitButton, FormAlignment.NORTHEAST);
        conditionFormPanel.addColToFillIfSpaceAvailable(0);

        FormPanel keyVariablePanel = new FormPanel(UIText.DE("Variablen:"), false);
        keyVariablePanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        final ListEditor keyVariableListEditor = new ListEditor(
                new FormulaStyleCellEditor.KeyVariableListEditorModel(this.panelModel, domUIContext));
        // The variable list editor shares this builder's panel model, so its edits land under
        // "keyVariables" and fire the repack listener.
        keyVariablePanel.add(0, 0, keyVariableListEditor, FormAlignment.BOTH_FILL);

        FormPanel conditionPanel = new FormPanel(UIText.DE("Bedingung"), true);
        conditionPanel.add(0, 0, conditionFormPanel, FormAlignment.HORIZONTAL_FILL);
        conditionPanel.add(0, 1, keyVariablePanel, FormAlignment.BOTH_FILL);
        conditionPanel.addRowToFillIfSpaceAvailable(1);
        conditionPanel.addColToFillIfSpaceAvailable(0);

        // The root panel stacks the general panel above the condition panel.
        VerticalFormFlowLayout formFlowLayout = VerticalFormFlowLayout.createForDetailPanel(this.getRootPanel());
        formFlowLayout.addRow(generalPanel);
        formFlowLayout.addRow(conditionPanel);
    }

    /**
     * Checks run in order: empty name, then empty formula string, then the condition's own
     * validate. The first failure shows a message and returns false, so at most one message
     * appears per commit attempt.
     */
    private boolean isInputValid() {
        if (StringUtil.isEmpty(this.condition.getName())) {
            LNOptionPane.showInformationMessage(this.getRootPanel(), UIText.DE("Details"),
                    UIText.DE("Bitte geben Sie einen Namen für die Bedingung ein!"));
            return false;
        }
        if (StringUtil.isEmpty(this.condition.getFormulaString())) {
            LNOptionPane.showInformationMessage(this.getRootPanel(), UIText.DE("Details"), UIText.DE("Bitte geben Sie eine Bedingung ein!"));
            return false;
        }
        // validate appends its messages to this raw list. Each entry is later cast to Data, so
        // entries are expected to be Data.
        List validationErrorMessages = new ArrayList<>();
        this.condition.validate(validationErrorMessages);
        if (validationErrorMessages.isEmpty()) {
            return true;
        }
        // Only the first validation message is shown, even when several were collected.
        LNOptionPane.showInformationMessage(this.getRootPanel(), UIText.DE("Details"), (Data) validationErrorMessages.iterator().next());
        return false;
    }
}
