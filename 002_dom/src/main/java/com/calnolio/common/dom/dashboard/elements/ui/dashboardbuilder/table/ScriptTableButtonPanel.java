package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractButtonPanel;
import com.calnolio.common.dom.dashboard.widgets.DashboardScriptTableSelectionHandler;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputListBasedTable;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link AbstractButtonPanel} that creates {@link LNCheckBox} instances for the values of the {@link TableValueElement}'s {@link ScriptTable}
 * and propagates the selected checkboxes into the {@code ScriptTable} of the data provider, where the {@link #getNewValue()} method fills the
 * {@code ScriptTable} with one row per selected checkbox in a single column.
 */
final class ScriptTableButtonPanel extends AbstractButtonPanel<ScriptTable> implements DashboardScriptTableSelectionHandler.BaseTable {
    /**
     * A set, so registering the same listener twice delivers each event only once.
     */
    private final Set<LNTableSelectionListener> selectionListeners = new HashSet<LNTableSelectionListener>();

    /**
     * Creates a new instance for the given element, context and look and feel type.
     *
     * @param scriptTableElement  the associated {@code TableValueElement}
     * @param context             the associated {@code DashboardUIContext}
     * @param lookAndFeelType     the look and feel type of the panel
     */
    ScriptTableButtonPanel(TableValueElement scriptTableElement, DashboardUIContext context, UIElement.LookAndFeelType lookAndFeelType) {
        super(scriptTableElement, context, lookAndFeelType);
    }

    @Override
    public void valuesChanged(Object o, Object objIsOldValue) {
        ScriptTable newValue = getValue(getDataProvider());
        // A null table or one that differs from the old value triggers a rebuild of the
        // checkboxes.
        if (newValue == null || !Util.equals(newValue, objIsOldValue)) {
            rebuild();
        }
    }

    /**
     * Returns an {@link LNTableSelection} containing one cell in the show column for every selected checkbox, anchored at the focused checkbox.
     *
     * @return the selection of this panel
     */
    @Override
    public LNTableSelection getSelection() {
        // Every selected cell sits in the show column; the row is the checkbox's position in the
        // button list.
        final int columnIndex = ((TableValueElement) getValueElement()).getShowColumn();
        // Stays -1 when no checkbox has focus, which gives an anchor cell with row -1.
        int anchorCellRow = -1;
        List<LNTableCellRange> ranges = new ArrayList<LNTableCellRange>();
        for (int rowCounter = 0; rowCounter < getButtonList().size(); ++rowCounter) {
            if (getButtonList().get(rowCounter).getButton().isSelected()) {
                ranges.add(new LNTableCellRange(new LNTableCell(rowCounter, columnIndex)));
            }
            if (getButtonList().get(rowCounter).getButton().hasFocus()) {
                anchorCellRow = rowCounter;
            }
        }

        LNTableCellRange[] rangeArr = ranges.toArray(new LNTableCellRange[ranges.size()]);
        LNTableCell anchor = new LNTableCell(anchorCellRow, columnIndex);
        return new LNTableSelection(rangeArr, anchor,
                null, null);
    }

    /**
     * Stores the given {@link LNTableSelectionListener} in the {@code selectionListeners} {@link Set} of this {@link ScriptTableButtonPanel}.
     * @param listener the listener to register
     */
    @Override
    public void addSelectionListener(LNTableSelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Returns 0; this panel reports itself as an empty table.
     *
     * @return 0
     */
    @Override
    public int getVisibleRowCount() {
        return 0;
    }

    /**
     * Returns 0; this panel reports itself as an empty table.
     *
     * @return 0
     */
    @Override
    public int getVisibleColumnCount() {
        return 0;
    }

    /**
     * Returns the value of {@code rowIndex}.
     *
     * @param computedTable where to look
     * @param rowIndex
     * @return {@code rowIndex}
     */
    @Override
    public int getRowIndexInSourceTable(MutableInputListBasedTable computedTable, int rowIndex) {
        return rowIndex;
    }

    /**
     * Returns the value of {@code columnIndex}.
     *
     * @param computedTable where to look
     * @param columnIndex
     * @return {@code columnIndex}
     */
    @Override
    public int getColumnIndexInSourceTable(MutableInputListBasedTable computedTable, int columnIndex) {
        return columnIndex;
    }

    @Override
    protected void updateDataProviderValue() {
        // Written to the provider before listeners are told, so they read the updated table.
        getDataProvider().setScriptTable(getValueElement().getElementID(), getNewValue());
        notifySelectionChanged();
    }

    @Override
    protected DataButton createButton(Data showData, @NotNull Data label) {
        return new DataCheckBox(showData, label);
    }

    /**
     * Clears the current {@link ScriptTable} of the element and adds one row per selected {@link LNCheckBox}, holding the value data
     * of the checkbox's show data in the first column.
     *
     * @return a {@code ScriptTable} containing the values of all selected {@code LNCheckBox}es in one column
     */
    @Override
    protected ScriptTable getNewValue() {
        ScriptTable table = getValue(getDataProvider());
        // The column name is read before clear() so it is still available for the rebuilt rows.
        String columnName = table.getMetaData().getColumnName(0);
        // The provider's table is cleared and refilled in place, so every holder of that table
        // sees the new rows.
        table.clear();
        ValueSourceConfiguration config = ((TableValueElement) getValueElement()).getValueSourceConfiguration();
        for (DataButton dataButton : getButtonList()) {
            if (dataButton.getButton().isSelected()) {
                Data showData = config.getValueDataFor(getDataProvider(), dataButton.getShowData());
                // Each row's column type comes from its own value, so rows of one table may carry
                // different types under the same column name.
                DataRowMetaData dataRowMetaData = new DataRowMetaData(Collections.singletonList(new DataColumn(columnName,
                        UserDefinedDataType.valueOf(showData.getDataType()))));
                MutableInputDataRow dataRow = new MutableInputDataRow(dataRowMetaData);
                dataRow.set(0, showData);
                // Appending at size() keeps rows in checkbox order.
                table.add(table.size(), dataRow);
            }
        }
        return table;
    }

    @Override
    protected ScriptTable getValue(DOMVariableDataProvider dataProvider) {
        return dataProvider.getScriptTable(getValueElement().getElementID());
    }

    @Override
    protected ScriptTable getNullValue(ScriptTable scriptTable) {
        // A copy keeps the same metadata with no rows, leaving the given table untouched.
        ScriptTable nullTable = scriptTable.createCopy();
        nullTable.clear();
        return nullTable;
    }

    @Override
    protected void updateSelectedValue(Object value) {
        ScriptTable table = (ScriptTable) value;
        ValueSourceConfiguration vsc = ((TableValueElement) getValueElement()).getValueSourceConfiguration();
        List<String> checkedDisplayValues = new ArrayList<String>();
        // Matching is done on display text: each stored value is mapped back to its show data and
        // then to its display string.
        for (@SuppressWarnings("unchecked") InputDataRow row : (List<? extends InputDataRow>) table.getRowList()) {
            Data showData = vsc.getShowDataFor(getDataProvider(), row.getData(0));
            checkedDisplayValues.add(String.valueOf(vsc.toDisplayValue(getDataProvider(), showData)));
        }
        for (DataButton dataButton : getButtonList()) {
            // Every checkbox is set, so boxes whose text is not found are cleared. Two boxes with
            // the same text are checked or cleared together.
            dataButton.getButton().setSelected(checkedDisplayValues.contains(dataButton.getButton().getText()));
        }
    }

    @Override
    protected boolean isHorizontal(UIElement.LookAndFeelType lookAndFeelType) {
        return lookAndFeelType == UIElement.LookAndFeelType.CheckBoxHorizontal;
    }

    @Override
    protected boolean isVertical(UIElement.LookAndFeelType lookAndFeelType) {
        return lookAndFeelType == UIElement.LookAndFeelType.CheckBoxVertical;
    }

    private void notifySelectionChanged() {
        // The old selection is always reported as empty, since no previous state is kept.
        LNTableSelectionEvent selectionEvent = new LNTableSelectionEvent(this, LNTableSelection.EMPTY, getSelection(), false);
        for (LNTableSelectionListener listener : selectionListeners) {
            listener.selectionChanged(selectionEvent);
        }
    }

    /**
     * Simple extension of {@link LNCheckBox} that carries its show data.
     */
    public static class DataCheckBox extends LNCheckBox implements DataButton {
        private final Data showData;

        private DataCheckBox(Data showData, @NotNull Data label) {
            this.showData = showData;
            setText(label);
        }

        @Override
        public Data getShowData() {
            return showData;
        }

        @Override
        public AbstractButton getButton() {
            return this;
        }
    }
}
