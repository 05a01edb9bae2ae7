/*
 * Shows a model's list as a one-column list editor whose row selection mirrors a value held by a
 * data provider, and writes the user's selection changes back to it. The constructor configures
 * the editor (no add, remove or move, forced row-change events), applies the first selection
 * through the subclass's updateSelection, and only then registers listeners. A provider change
 * refreshes the model and reselects rows, while a focused-row change calls the subclass's
 * setValue. The shared updating flag keeps these two paths from feeding each other.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorFocusedRowListener;
import com.calnolio.lisa.widgets.table.DefaultLNTableSelectionModel;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.DataProvider;

public abstract class AbstractListChoiceListEditor<T> extends ListEditor {
    private final AbstractListChoiceListEditorModel<T> model;
    /**
     * True while a provider change is being applied; both listeners return early while it is set.
     */
    private boolean updating = false;

    public AbstractListChoiceListEditor(final DOMVariableDataProvider dataProvider,
                                        AbstractListChoiceListEditorModel<T> model,
                                        int selectionPolicy) {
        this.model = model;
        setAutoSetSelectionOnUsable(false);
        setAddAndRemoveAvailable(false);
        setMoveAvailable(false);
        setForceFireOnSelectedRowChanged(true);
        getSelectionModel().setSelectionPolicy(selectionPolicy);
        setModel(model);

        // Runs before bindListeners, so the first selection is applied while no focus listener
        // exists and is not written back through setValue.
        updateSelection(dataProvider, model);

        bindListeners(dataProvider, model);
    }

    protected abstract void updateSelection(DOMVariableDataProvider dataProvider, AbstractListChoiceListEditorModel model);

    protected abstract void setValue(DOMVariableDataProvider dataProvider);

    protected ValueSourceCapable getValueElement() {
        return model.getValueSourceCapable();
    }

    @Override
    protected LNTableSelectionModel createSelectionModel() {
        // Selection changes are dropped while the table is not usable, so neither user input nor
        // setSelection below alters the selection then.
        return new DefaultLNTableSelectionModel(getLNTable()) {
            @Override
            public void setSelection(LNTableSelection sel, boolean adjusting, boolean updateSelectedCell) {
                if (AbstractListChoiceListEditor.this.getLNTable().isUsable()) {
                    super.setSelection(sel, adjusting, updateSelectedCell);
                }
            }
        };
    }

    /**
     * Collects one value per row from the given zero-based column and skips rows with too few
     * columns; for column 2 a row needs at least 3 columns, so the result can be shorter than
     * rows.
     */
    protected List<Data> extractDataList(List<MutableInputDataRow> rows, int column) {
        List<Data> result = new ArrayList<Data>(rows.size());
        for (MutableInputDataRow row : rows) {
            if (row.getMetaData().getColumnCount() >= column + 1) {
                result.add(row.getData(column));
            }
        }
        return result;
    }

    protected List<T> getSelectedRows() {
        List<T> rows = new ArrayList<T>();
        LNTableSelection selection = getSelectionModel().getSelection();

        List<T> modelRows = model.getList();
        // Each range is walked from its first to its last row inclusive; row indices outside the
        // model list are skipped, so a selection past the end of the list yields fewer items.
        for (int r = 0; r < selection.getRangeCount(); r++) {
            LNTableCellRange range = selection.getRangeAt(r);
            for (int i = range.getFirstPosition().getRow(); i <= range.getLastPosition().getRow(); i++) {
                if (i >= 0 && modelRows.size() > i) {
                    rows.add(modelRows.get(i));
                }
            }
        }
        return rows;
    }

    protected void setSelection(List<Data> selectedData, List<Data> allData) {
        // Marks each index of allData whose value is in selectedData, in column 0; an empty
        // selectedData, or one that matches nothing, clears the selection.
        if (selectedData.isEmpty()) {
            getSelectionModel().clearSelection(true);
        } else {
            List<LNTableCellRange> toSelect = new ArrayList<LNTableCellRange>();
            for (int index = 0; index < allData.size(); index++) {
                if (selectedData.contains(allData.get(index))) {
                    LNTableCell lnTableCell = new LNTableCell(index, 0);

                    LNTableCellRange range = new LNTableCellRange(lnTableCell, lnTableCell);
                    if (toSelect.isEmpty()) {
                        toSelect.add(range);
                    } else {
                        // check if we need to combine ranges
                        LNTableCellRange last = toSelect.get(toSelect.size() - 1);
                        // Merges the new cell into the previous range when isAboveTo holds, so
                        // matches at indices 0, 1 and 3 can yield ranges 0–1 and 3 rather than
                        // three single cells.
                        if (last.isAboveTo(range)) {
                            toSelect.remove(last);
                            toSelect.add(LNTableCellRange.unite(last, range));
                        } else {
                            toSelect.add(range);
                        }
                    }
                }
            }

            if (toSelect.isEmpty()) {
                getSelectionModel().clearSelection(true);
            } else {
                // Keeps the current focused cell if there is one, otherwise focuses the first
                // selected cell; the same cell fills all three position arguments.
                LNTableCell position = getFocusedCell() != null ? getFocusedCell() : toSelect.get(0).getFirstPosition();
                LNTableSelection selection = new LNTableSelection(toSelect.toArray(new LNTableCellRange[toSelect.size()]), position, position, position);
                getSelectionModel().setSelection(selection, true, true);
            }
        }
    }

    private void bindListeners(final DOMVariableDataProvider dataProvider, final AbstractListChoiceListEditorModel model) {
        dataProvider.addDataProviderListener(
                model.getValueSourceCapable().getElementID(), new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object sender, Object identifier) {
                // Blocks reentry: while the model is refreshed and the selection reapplied,
                // focus-row events raised by that update return early instead of calling setValue.
                if (updating) {
                    return;
                }
                updating = true;
                model.updateValues();
                updateSelection(dataProvider, model);
                updating = false;
            }
        });

        addListEditorFocusedRowEditorListener(new ListEditorFocusedRowListener() {
            @Override
            public void focusedRowChanged(int focusedRow) {
                // Skipped during a provider-driven update, so only focus changes made outside
                // valuesChanged reach setValue.
                if (updating) {
                    return;
                }
                setValue(dataProvider);
            }
        });
    }
}
