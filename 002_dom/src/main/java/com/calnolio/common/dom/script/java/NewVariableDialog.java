/*
 * OK/Cancel dialog that gathers one or more variables in a four-column list editor of name,
 * visibility, type and value. The editor's model reads and writes the dialog's variables list
 * directly, and each model change makes the dialog repack so it grows with new rows. Committing
 * goes through validateAndRun, which runs the commit only for a non-empty list whose entries all
 * have a name and a visibility. showDialog returns a ResultMap holding the cancel flag and, under
 * "variableList", the variables list.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NewVariableDialog implements HelpIDHolder {

    private final UIContext uiContext;
    private final FormPanel formPanel;

    private final ListEditor variableEditor = new ListEditor();

    private final List<Variable> variables = new ArrayList<>();

    static ResultMap<String> showDialog(UIContext context) {
        NewVariableDialog newDialog = new NewVariableDialog(context);

        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .owner(context)
                .title(UIText.DE("Element anlegen"))
                .content(newDialog.formPanel)
                .onCommit(newDialog::validateAndRun)
                .create();
        dialog.show();

        // The map is built from the dialog's state after show returns; it holds the variable list
        // even when the dialog was canceled, so callers must check the cancel flag first.
        ResultMap<String> map = new ResultMap<>(dialog.isCanceled());
        map.set("variableList", newDialog.variables);
        return map;
    }

    private NewVariableDialog(UIContext uiContext) {
        this.uiContext = uiContext;
        formPanel = new FormPanel(true);
        variableEditor.setModel(new VariableListModel());

        buildLayout();
        // The dialog ancestor can be absent, for example while the form panel is not yet inside a
        // dialog, so the pack is skipped when the lookup returns null.
        variableEditor.addListViewModelEditorListener(() -> Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(formPanel)).ifPresent(XWindow::pack));
    }

    @Nullable
    @Override
    public HelpID getHelpID() {
        return HelpID.create("NewVariableDialog");
    }

    /**
     * Commit hook: the given runnable completes the OK action and is run only after every check
     * passes; otherwise one error message is shown and the runnable is not run. The loop stops at
     * the first invalid variable, so a list with several bad entries still produces a single
     * message.
     */
    private void validateAndRun(Runnable runnable) {
        if (!variables.isEmpty()) {
            boolean valid = true;
            for (Variable variable : variables) {
            if (!variable.isValid()) {
                valid = false;
                LNOptionPane.showErrorMessage(LNSwingUtilities.getXDialogAncestor(formPanel), UIText.DE("Element anlegen"),
                    UIText.DE("Bitte geben Sie zu jeder Variable Name und Sichtbarkeit an!"));
                break;
            }
            }
            if (valid) {
            runnable.run();
            }
        } else {
            LNOptionPane.showErrorMessage(LNSwingUtilities.getXDialogAncestor(formPanel), UIText.DE("Element anlegen"),
            UIText.DE("Bitte geben Sie mindestens eine Variable an!"));
        }
    }

    private void buildLayout() {
        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, 0, LNLabel.createMessageLabel(UIText.DE("Variable")));
        HelpManager.addNewElementHelpButton(this, uiContext, formPanel.getFormLayout(), formPanel, 2, 0);

        formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Variable:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, 1, 2, 1, variableEditor);
    }

    /**
     * List model for the variable editor: rows are entries of the enclosing variables list, and
     * columns 0 to 3 map to name, visibility, type and value. Every edit fires a model change,
     * which in turn triggers the dialog repack.
     */
    private final class VariableListModel extends AbstractListEditorModel<Variable> {

        private final LNCellFormat visibilityFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        private final LNTableCellType visibilityCellType = LNTableCellType.createNonStringPastableCellType("visiblity");

        private VariableListModel() {
            super(0, 4, LNTableCellType.STRING_CELL_TYPE);
            // The visibility cell is edited by choosing one of the Part.Visibility constants, so
            // it never holds free text.
            visibilityFormat.setCellEditor(new ListSelectionField(Part.Visibility.values()));
        }

        @Override
        protected List<Variable> getList() {
            return variables;
        }

        @Override
        public void insertRow(int insertedToIndex, Object data) {
            // The entered text becomes the name, and the constructor sets visibility to PRIVATE,
            // so a row with a non-empty name already passes validation.
            variables.add(insertedToIndex, new Variable((String) data));
            fireModelChanged();
        }

        @Override
        public Object getValue(int rowIdx, int colIdx) {
            Variable variable = getList().get(rowIdx);

            return switch (colIdx) {
                case 0 -> variable.getName();
                case 1 -> variable.getVisibility();
                case 2 -> variable.getType();
                case 3 -> variable.getValue();
                default -> throw new IllegalArgumentException("invalid column index: " + colIdx + "!");
            };
        }

        @Override
        public void setValue(int rowIdx, int colIdx, Object value) {
            Variable variable = getList().get(rowIdx);

            switch (colIdx) {
                // The name is stored untrimmed, while type and value are trimmed, for example "
                // int " becomes "int"; non-String values for type and value are ignored.
                case 0 -> variable.setName((String) value);
                case 1 -> variable.setVisibility((Part.Visibility) value);
                case 2 -> {
                    if (value instanceof String) {
                        variable.setType(((String) value).trim());
                    }
                }
                case 3 -> {
                    if (value instanceof String) {
                        variable.setValue(((String) value).trim());
                    }
                }
            }
            // Fired even for a column index outside 0 to 3, which changes nothing.
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int rowIdx, int colIdx) {
            return switch (colIdx) {
                // Formats are cloned on every call so that changes to one cell's format do not
                // reach the shared factory format or other rows.
                case 0, 2, 3 -> DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
                case 1 -> visibilityFormat.cloneFormat();
                default -> throw new IllegalArgumentException("invalid column index: " + colIdx + "!");
            };
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
        }

        @NotNull
        @Override
        public Data getColumnLabel(int columnIndex, int columnSpan) {
            return switch (columnIndex) {
                case 0 -> UIText.DE("Name");
                case 1 -> UIText.DE("Sichtbarkeit");
                case 2 -> UIText.DE("Typ");
                case 3 -> UIText.DE("Wert");
                default -> throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
            };
        }

        @Override
        public LNTableCellType getCellType(int colIdx, int rowIdx) {
            return switch (rowIdx) {
                case 0, 2, 3 -> LNTableCellType.STRING_CELL_TYPE;
                case 1 -> visibilityCellType;
                default -> throw new IllegalArgumentException("invalid column index: " + rowIdx + "!");
            };
        }
    }

    /**
     * Mutable row object for one variable. Visibility defaults to PRIVATE, while type and value
     * stay null until set; they are optional for validation.
     */
    static final class Variable {
        private String name;
        private Part.Visibility visibility;
        private String type;
        private String value;

        private Variable(String name) {
            this.name = name;
            this.visibility = Part.Visibility.PRIVATE;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Part.Visibility getVisibility() {
            return visibility;
        }

        public void setVisibility(Part.Visibility visibility) {
            this.visibility = visibility;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Valid when the name is non-empty and a visibility is set; for example a variable whose
         * name was cleared to "" is invalid.
         */
        public boolean isValid() {
            return !StringUtil.isEmpty(name) && visibility != null;
        }
    }
}
