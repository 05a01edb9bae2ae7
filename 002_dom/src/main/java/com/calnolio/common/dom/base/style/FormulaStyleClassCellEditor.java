/*
 * Presents a FormulaStyleClassValueCondition in a table cell as plain text and edits it through
 * the dialog from FormulaStyleClassDialogBuilder. Every cell-facing method first passes the raw
 * cell value through getValidContent, so null and any object of another type count as empty. An
 * empty cell paints as null and shows an empty label.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

class FormulaStyleClassCellEditor extends ComplexDataCellEditor<FormulaStyleClassValueCondition> {

    /**
     * One label is shared by all calls to getEditorComponent, and each call overwrites its text,
     * so the last call decides what it shows.
     */
    private final LNLabel textLabel = LNLabel.createEmptyText();

    FormulaStyleClassCellEditor(final UIContext context, final Object cellEditValue) {
        super(context);
    }

    public Object getCellPaintContent(final Object cellEditValue) {
        FormulaStyleClassValueCondition validContent = this.getValidContent(cellEditValue);
        // Yields the condition's name for painting, or null when the value is not a condition.
        return (validContent == null) ? null : validContent.getName();
    }

    public Object getPreferredWidthContent(final Object cellEditValue) {
        return this.getCellPaintContent(cellEditValue);
    }

    @Override
    public JComponent getEditorComponent(final Object cellEditValue) {
        FormulaStyleClassValueCondition validContent = this.getValidContent(cellEditValue);

        // Return the regular text label for the cell editor.
        this.textLabel.setText(Text.safeValueOf((validContent == null) ? "" : validContent.getName()));
        return this.textLabel;
    }

    public boolean isEmptyContent(final Object cellEditValue) {
        return this.getValidContent(cellEditValue) == null;
    }

    @Override
    protected ComplexDataResult<FormulaStyleClassValueCondition> showDialog(final UIContext context, @NotNull final Data title, final Mode mode,
            final boolean isCellEditor, final FormulaStyleClassValueCondition translatableCondition) {
        // The context is cast to DOMUIContext, so this editor must be created with a DOMUIContext;
        // any other UIContext fails here with a ClassCastException.
        return FormulaStyleClassDialogBuilder.showDialog((DOMUIContext) context, title, mode, translatableCondition);
    }

    @Override
    protected FormulaStyleClassValueCondition getValidContent(final Object cellEditValue) {
        // instanceof is false for null, so a null cell value returns null and is treated as empty
        // content.
        if (cellEditValue instanceof FormulaStyleClassValueCondition) {
            return ((FormulaStyleClassValueCondition) cellEditValue);
        }
        return null;
    }

}
