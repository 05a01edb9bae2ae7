/*
 * Turns the selection of dashboard tables into script tables that scripts can read. Each reference
 * element UUID gets one TableSelectionSynchronizer, shared by registerBaseTable and
 * addReferenceTable whichever runs first. The synchronizer listens to the base table's selection
 * and to data changes of its reference. On each event it rebuilds every registered result table
 * through the SelectionFillMethod chosen from that table's value source. Each result row carries
 * source-table row and/or column indices, a Focused flag and the primary key values of the
 * matching source row, prefixed "Row_" or "Column_".
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;

import java.awt.Point;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public class DefaultDashboardScriptTableSelectionHandler implements DashboardScriptTableSelectionHandler {

    /**
     * Keyed by the reference element UUID from PivotTableReferenceHelper.getReferenceUUID(), so
     * all calls for one reference reach the same synchronizer.
     */
    private final Map<UUID, TableSelectionSynchronizer> selectionSynchronizers = new HashMap<>();
    private final DashboardUIContext uiContext;

    public DefaultDashboardScriptTableSelectionHandler(DashboardUIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public void registerBaseTable(PivotTableReferenceHelper pivotTableReferenceHelper, BaseTable baseTable) {
        // Attaching starts listening and fills every reference table already registered; reference
        // tables added later are filled right away in registerReference.
        getOrCreateSynchronizer(pivotTableReferenceHelper).attach(baseTable);
    }

    @Override
    public void addReferenceTable(PivotTableReferenceHelper pivotTableReferenceHelper, UUID refUUID) {
        getOrCreateSynchronizer(pivotTableReferenceHelper).registerReference(refUUID);
    }

    /**
     * Lazily creates the synchronizer on first use, so base table and reference tables may be
     * registered in either order.
     */
    private TableSelectionSynchronizer getOrCreateSynchronizer(PivotTableReferenceHelper pivotTableReferenceHelper) {
        TableSelectionSynchronizer synchronizer = selectionSynchronizers.get(pivotTableReferenceHelper.getReferenceUUID());
        if (synchronizer == null) {
            synchronizer = new TableSelectionSynchronizer(uiContext, pivotTableReferenceHelper);
            selectionSynchronizers.put(pivotTableReferenceHelper.getReferenceUUID(),synchronizer);
        }
        return synchronizer;
    }

    /**
     * Maps the five selection-based value sources one to one onto fill methods. Any other value
     * source reaches the default branch, and its RuntimeException passes through unwrap unchanged
     * to the caller. A null valueSource makes the switch throw NullPointerException, which is
     * rethrown the same way.
     */
    private static SelectionFillMethod toFillMethod(ValueSourceCapable.ValueSource valueSource) {
        try {
            switch (valueSource) {
                case SelectedRows:
                    return SelectionFillMethod.Rows;
                case SelectedColumns:
                    return SelectionFillMethod.Columns;
                case SelectedCells:
                    return SelectionFillMethod.Cells;
                case ShownRows:
                    return SelectionFillMethod.ShownRows;
                case ShownColumns:
                    return SelectionFillMethod.ShownColumns;
                default:
                    throw new RuntimeException(String.format("No FillMethod found for ValueSource %s", valueSource));
            }
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private static RuntimeException unwrap(RuntimeException e) {
        return e;
    }

    /**
     * Tells which script tables hold the row and column axes of a reference. A PivotTableElement
     * has separate row and column table value elements. For any other reference, both axes resolve
     * to the reference's own element.
     */
    public static class PivotTableReferenceHelper {
        private final DashboardReferenceElement reference;

        public PivotTableReferenceHelper(DashboardReferenceElement reference) {
            this.reference = reference;
        }

        public UUID getReferenceUUID() {
            return reference.getElementID();
        }

        public UUID getRowIndexSourceScriptTableForUUID() {
            return reference instanceof PivotTableElement ? ((PivotTableElement) reference).getRowTableValueElement().getElementID() : reference.getElementID();
        }

        public UUID getColumnIndexSourceScriptTableForUUID() {
            return reference instanceof PivotTableElement ? ((PivotTableElement) reference).getColumnTableValueElement().getElementID() : reference.getElementID();
        }

        /**
         * Returns null when the reference is neither a pivot table nor a TableValueElement.
         */
        public TableValueElement getRowSourceTableValueElement() {
            if (reference instanceof PivotTableElement) {
                return ((PivotTableElement) reference).getRowTableValueElement();
            }
            if (reference instanceof TableValueElement) {
                return (TableValueElement) reference;
            }
            return null;
        }

        public TableValueElement getColumnSourceScriptTableElement() {
            if (reference instanceof PivotTableElement) {
                return ((PivotTableElement) reference).getColumnTableValueElement();
            }
            if (reference instanceof TableValueElement) {
                return (TableValueElement) reference;
            }
            return null;
        }
    }

    /**
     * Each constant writes one result row per selected or shown item into resultTable, which the
     * caller has already cleared.
     */
    private enum SelectionFillMethod {
        Rows {
            @Override
            void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection) {
                // The TreeSet merges overlapping ranges and sorts them. For example, ranges over
                // rows 2–4 and 3–5 give {2,3,4,5}, so each row is emitted once, in ascending
                // order.
                Set<Integer> rowsSet = new TreeSet<Integer>();
                for (int i = 0; i < selection.getRangeCount(); ++i) {
                    for (int row = selection.getRangeAt(i).getFirstPosition().getRow(); row <= selection.getRangeAt(i).getLastPosition().getRow(); ++row) {
                        rowsSet.add(row);
                    }
                }
                // -1 stands for "no focused cell", so no row is marked Focused.
                int focusedRow = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getRow();
                for (int row : rowsSet) {
                    // Negative view rows are skipped; all other rows are translated to their index
                    // in the row source table before being written.
                    if (row >= 0) {
                        MutableInputDataRow scriptTableRow = new MutableInputDataRow(resultTable.getMetaData());
                        int rowIndexInSourceTable = baseTable.getRowIndexInSourceTable(rowSourceTable, row);
                        scriptTableRow.set("RowIndex", rowIndexInSourceTable);
                        scriptTableRow.set("Focused", row == focusedRow);
                        addPrimaryKeyValues("Row_", rowSourceTable, rowIndexInSourceTable, scriptTableRow);
                        resultTable.add(scriptTableRow);
                    }
                }
            }
        },
        Columns {
            @Override
            void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection) {
                // Collects the column span of each range, merged and sorted the same way as rows.
                Set<Integer> columnsSet = new TreeSet<Integer>();
                for (int i = 0; i < selection.getRangeCount(); ++i) {
                    for (int column = selection.getRangeAt(i).getFirstPosition().getColumn(); column <= selection.getRangeAt(i).getLastPosition().getColumn(); ++column) {
                        columnsSet.add(column);
                    }
                }
                int focusedColumn = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getColumn();
                // Unlike Rows, this loop does not filter negative view indices. It only drops
                // columns that have no source counterpart.
                for (int column : columnsSet) {
                    MutableInputDataRow scriptTableRow = new MutableInputDataRow(resultTable.getMetaData());
                    int columnIndexInSourceTable = baseTable.getColumnIndexInSourceTable(columnSourceTable, column);
                    // Columns without a source-table counterpart come back as
                    // NO_SOURCE_COLUMN_INDEX and are dropped.
                    if (columnIndexInSourceTable == NO_SOURCE_COLUMN_INDEX) {
                        continue;
                    }
                    scriptTableRow.set("ColumnIndex", columnIndexInSourceTable);
                    scriptTableRow.set("Focused", column == focusedColumn);
                    addPrimaryKeyValues("Column_", columnSourceTable, columnIndexInSourceTable, scriptTableRow);
                    resultTable.add(scriptTableRow);
                }
            }
        },
        Cells {
            @Override
            void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection) {
                // Orders points row first and then column, with x holding the row and y the
                // column, so cells are emitted in row-major order.
                Set<Point> cellsSet = new TreeSet<Point>(new Comparator<Point>() {
                    @Override
                    public int compare(Point o1, Point o2) {
                        if (o1.x == o2.x) {
                            return o1.y - o2.y;
                        } else {
                            return o1.x - o2.x;
                        }
                    }
                });
                Point selectedCell;
                for (int i = 0; i < selection.getRangeCount(); ++i) {
                    for (int row = selection.getRangeAt(i).getFirstPosition().getRow(); row <= selection.getRangeAt(i).getLastPosition().getRow(); ++row) {
                        for (int column = selection.getRangeAt(i).getFirstPosition().getColumn(); column <= selection.getRangeAt(i).getLastPosition().getColumn(); ++column) {
                            cellsSet.add(new Point(row, column));
                        }
                    }
                }
                int focusedRow = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getRow();
                int focusedColumn = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getColumn();
                // Several view cells can map to the same source cell, for example in a pivot. This
                // set holds source coordinates already written, so a second view cell that maps to
                // source (3,5) is skipped.
                Set<Point> dontAddVisitedCells = new HashSet<Point>();
                for (Point point : cellsSet) {
                    int row = (int) point.getX();
                    int column = (int) point.getY();
                    if (row >= 0) {
                        int rowIndexInSourceTable = baseTable.getRowIndexInSourceTable(rowSourceTable, row);
                        int columnIndexInSourceTable = baseTable.getColumnIndexInSourceTable(columnSourceTable, column);
                        selectedCell = new Point(rowIndexInSourceTable, columnIndexInSourceTable);
                        if (columnIndexInSourceTable == NO_SOURCE_COLUMN_INDEX || dontAddVisitedCells.contains(selectedCell)) {
                            continue;
                        }
                        MutableInputDataRow scriptTableRow = new MutableInputDataRow(resultTable.getMetaData());
                        scriptTableRow.set("RowIndex", rowIndexInSourceTable);
                        scriptTableRow.set("ColumnIndex", columnIndexInSourceTable);
                        // A cell is Focused only when both its view row and view column match the
                        // focused cell.
                        scriptTableRow.set("Focused", row == focusedRow && column == focusedColumn);
                        addPrimaryKeyValues("Row_", rowSourceTable, rowIndexInSourceTable, scriptTableRow);
                        addPrimaryKeyValues("Column_", columnSourceTable, columnIndexInSourceTable, scriptTableRow);
                        resultTable.add(scriptTableRow);
                        // Recorded only after the row is written, so skipped cells never block a
                        // later cell with the same source coordinates.
                        dontAddVisitedCells.add(selectedCell);
                    }
                }
            }
        },
        ShownRows {
            @Override
            void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection) {
                // Ignores the selection ranges and emits every visible row. The selection is used
                // only to mark the focused one.
                int focusedRow = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getRow();
                // Unlike Rows, visible row indices here start at 0, so there is no negative check.
                // An unmapped source index still gets a RowIndex but no key values.
                for (int i = 0; i < baseTable.getVisibleRowCount(); ++i) {
                    MutableInputDataRow scriptTableRow = new MutableInputDataRow(resultTable.getMetaData());
                    int rowIndexInSourceTable = baseTable.getRowIndexInSourceTable(rowSourceTable, i);
                    scriptTableRow.set("RowIndex", rowIndexInSourceTable);
                    scriptTableRow.set("Focused", i == focusedRow);
                    addPrimaryKeyValues("Row_", rowSourceTable, rowIndexInSourceTable, scriptTableRow);
                    resultTable.add(scriptTableRow);
                }
            }
        },
        /**
         * Emits every visible column that maps to the source table. Columns returning
         * NO_SOURCE_COLUMN_INDEX are skipped.
         */
        ShownColumns {
            @Override
            void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection) {
                // The visible column index, not the source index, is compared with the focused
                // column.
                int focusedColumn = selection.getFocusedCell() == null ? -1 : selection.getFocusedCell().getColumn();
                for (int i = 0; i < baseTable.getVisibleColumnCount(); ++i) {
                    MutableInputDataRow scriptTableRow = new MutableInputDataRow(resultTable.getMetaData());
                    int columnIndexInSourceTable = baseTable.getColumnIndexInSourceTable(columnSourceTable, i);
                    if (columnIndexInSourceTable == NO_SOURCE_COLUMN_INDEX) {
                        continue;
                    }
                    scriptTableRow.set("ColumnIndex", columnIndexInSourceTable);
                    scriptTableRow.set("Focused", i == focusedColumn);
                    addPrimaryKeyValues("Column_", columnSourceTable, columnIndexInSourceTable, scriptTableRow);
                    resultTable.add(scriptTableRow);
                }
            }
        };

        abstract void fillSelection(BaseTable baseTable, ScriptTable resultTable, ScriptTable rowSourceTable, ScriptTable columnSourceTable, LNTableSelection selection);

        /**
         * Copies every primary key column of source row rowOffset into the target under prefix +
         * column name. For example, key column "ID" with prefix "Row_" becomes "Row_ID". An offset
         * below 0 or at least sourceTable.size() adds nothing, so RowIndex/ColumnIndex may be set
         * without key values.
         */
        void addPrimaryKeyValues(String prefix, ScriptTable sourceTable, int rowOffset, MutableInputDataRow targetTableRow) {
            if (rowOffset < 0 || rowOffset >= sourceTable.size()) {
                return;
            }
            // The raw double cast only retypes the list returned by getDataColumnList for the
            // loop.
            for (DataColumn dataColumn : (List<DataColumn>) (List) sourceTable.getMetaData().getDataColumnList()) {
                if (dataColumn.isPrimaryKey()) {
                    targetTableRow.set(prefix + dataColumn.getColumnName(), sourceTable.get(rowOffset).getData(dataColumn.getColumnName()));
                }
            }
        }

    }

    /**
     * Keeps the result script tables of one reference in step with its base table. It holds the
     * reference's result-table UUIDs in fillMethods and the attached BaseTable in baseTable. It
     * reacts to selection events and to data-provider changes of the reference.
     */
    private static class TableSelectionSynchronizer implements LNTableSelectionListener, DataProvider.DataProviderListener {
        /**
         * Keyed by result script table UUID; registering the same UUID again replaces its fill
         * method.
         */
        private final Map<UUID, SelectionFillMethod> fillMethods = new HashMap<>();
        private final DashboardUIContext uiContext;
        private final PivotTableReferenceHelper referenceHelper;
        /**
         * Stays null until attach, and before that registerReference only records the fill method.
         */
        private BaseTable baseTable;

        private TableSelectionSynchronizer(DashboardUIContext uiContext, PivotTableReferenceHelper referenceHelper) {
            this.uiContext = uiContext;
            this.referenceHelper = referenceHelper;
        }

        private void attach(BaseTable baseTable) {
            this.baseTable = baseTable;
            this.baseTable.addSelectionListener(this);
            // Listens for value changes of the reference itself, so a data reload re-derives
            // indices and key values for the current selection.
            uiContext.getDataProvider().addDataProviderListener(referenceHelper.getReferenceUUID(), this);
            refreshAll(baseTable.getSelection());
        }

        private void registerReference(UUID refUUID) {
            // The variable behind refUUID must be a TableValueElement; its configured value source
            // picks the fill method, and an unsupported source throws from toFillMethod.
            SelectionFillMethod selectionFillMethod = toFillMethod(((TableValueElement) uiContext.getDataProvider().getUIRootNode().getVariable(refUUID)).getValueSourceConfiguration().getValueSource());
            fillMethods.put(refUUID, selectionFillMethod);
            if (baseTable != null) {
                ScriptTable rowSourceTable = uiContext.getDataProvider().getScriptTable(referenceHelper.getRowIndexSourceScriptTableForUUID());
                ScriptTable columnSourceTable = uiContext.getDataProvider().getScriptTable(referenceHelper.getColumnIndexSourceScriptTableForUUID());
                fillTable(refUUID, selectionFillMethod, baseTable.getSelection(), rowSourceTable, columnSourceTable);
            }
        }

        @Override
        public void selectionWillChange(LNTableSelectionEvent e) throws SelectionVetoException {
            // do nothing
        }

        /**
         * Vetoes nothing and acts only after the change, using the new selection from the event. A
         * null event is ignored.
         */
        @Override
        public void selectionChanged(@Nullable LNTableSelectionEvent e) {
            if (e != null) {
                refreshAll(e.getNewSelection());
            }
        }

        @Override
        public void valuesChanged(@Nullable Object from, Object to) {
            // Relies on attach having set baseTable, since this listener is only registered there.
            refreshAll(baseTable.getSelection());
        }

        /**
         * Looks up the source tables once and reuses them for all result tables. With no
         * references registered it does nothing.
         */
        private void refreshAll(LNTableSelection root) {
            if (fillMethods.size() > 0) {
                ScriptTable rowSourceTable = uiContext.getDataProvider().getScriptTable(referenceHelper.getRowIndexSourceScriptTableForUUID());
                ScriptTable columnSourceTable = uiContext.getDataProvider().getScriptTable(referenceHelper.getColumnIndexSourceScriptTableForUUID());
                for (Map.Entry<UUID, SelectionFillMethod> entry : fillMethods.entrySet()) {
                    fillTable(entry.getKey(), entry.getValue(), root, rowSourceTable, columnSourceTable);
                }
            }
        }

        /**
         * Reuses the provider's table object. It clears the table, refills it and then hands it
         * back through setScriptTable, so the provider sees the update as a new value.
         */
        private void fillTable(UUID uuid, SelectionFillMethod fillMethod, LNTableSelection root, ScriptTable rowSourceTable, ScriptTable columnSourceTable) {
            ScriptTable resultTable = uiContext.getDataProvider().getScriptTable(uuid);
            resultTable.clear();
            fillMethod.fillSelection(baseTable, resultTable, rowSourceTable, columnSourceTable, root);
            uiContext.getDataProvider().setScriptTable(uuid, resultTable);
        }
    }

}
