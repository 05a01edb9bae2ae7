package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A base implementation of PanelModelListEditorModel that prompts users to confirm actions which might lead to data
 * loss. Offers alternative do-methods for insertRow, removeRows and setValue that should be overridden instead.
 * <p>
 * Must be used in conjunction with ConfirmDataLossListEditor.
 */
public abstract class ConfirmDataLossListEditorModel<T> extends AbstractPanelModelListEditorModel<T> {

    protected ConfirmDataLossListEditorModel(PanelModel model, int col1, int col2, LNTableCellType col2Type,
            String headerKey, String... focusKeys) {
        super(model, col1, col2, col2Type, headerKey, focusKeys);
    }

    protected ConfirmDataLossListEditorModel(PanelModel model, int firstCol, LNTableCellType secondColType,
            String headerKey, String... focusKeys) {
        super(model, firstCol, secondColType, headerKey, focusKeys);
    }

    /**
     * True means each change asks the user; false reuses the last answer held in confirmed.
     */
    private boolean confirmPrompt = true;
    /**
     * Last confirmation answer; false until the user has confirmed once.
     */
    private boolean confirmed;

    /**
     * While prompts are suppressed, the stored answer decides whether the insert runs.
     */
    public final void insertRow(final int row, final Object obj) {
        if (confirmPrompt) {
            confirmed = confirmDataLossForInsert(obj);
        }
        if (confirmed) {
            doInsertRow(row, obj);
        }
    }

    @Override
    public final void removeRows(List<Integer> rows) {
        if (confirmPrompt) {
            confirmed = confirmDataLossForRemove(rows);
        }
        if (confirmed) {
            doRemoveRows(rows);
        }
    }

    /**
     * Same prompt-then-act rule; the default prompt always allows setting.
     */
    public final void setValue(int row, int col, @Nullable Object value) {
        if (confirmPrompt) {
            confirmed = confirmDataLossForSetValue();
        }
        if (confirmed) {
            doSetValue(row, col, value);
        }
    }

    /**
     * Prompts for confirmation in case dataloss will occur when setting value.
     *
     * @return True if setting the value should proceed.
     */
    protected boolean confirmDataLossForSetValue() {
        return true;
    }

    /**
     * Actually sets the specified value and triggers the necessary events.
     */
    protected abstract void doSetValue(int row, int col, Object value);

    /**
     * Prompts for confirmation in case dataloss will occur when rows need to be removed.
     *
     * @return True if removing the rows should proceed.
     */
    protected abstract boolean confirmDataLossForRemove(List<Integer> rows);

    /**
     * Really removes the specified rows and triggers the necessary events.
     * See AbstractPanelModelListEditorModel#removeRows(List).
     */
    protected void doRemoveRows(List<Integer> rows) {
        super.removeRows(rows);
    }

    /**
     * Prompts for confirmation in case dataloss will occur when a row is to be inserted.
     *
     * @return True if a new row should be inserted.
     */
    protected abstract boolean confirmDataLossForInsert(Object obj);

    /**
     * Really inserts an object into a row, or creates a new row for the object.
     */
    protected abstract void doInsertRow(int row, Object obj);

    /**
     * Read by ConfirmDataLossListEditor before it applies a selection.
     */
    boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Suppresses confirmation prompts for the use inside ConfirmDataLossListEditor.handleAdditionalSelection only.
     */
    void suppressConfirmPrompt() {
        this.confirmPrompt = false;
    }

    /**
     * Restores prompting and forgets the previous answer.
     */
    void resetConfirmPrompt() {
        this.confirmPrompt = true;
        this.confirmed = false;
    }
}
