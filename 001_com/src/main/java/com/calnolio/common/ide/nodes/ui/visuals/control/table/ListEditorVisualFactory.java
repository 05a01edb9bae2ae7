/*
 * Builds a list-editor visual for an IDE table node and keeps the dashboard's stored table in step
 * with what is edited in it. createVisual calls createEditor, which wraps each current table row
 * in an observable list and builds an InputRowListEditorModel whose columns createColumns chooses
 * from each column's value source. On activation, listeners are attached to the model and to its
 * row list. Each row-list change goes to applyChange, which repeats it on the table's row list and
 * stores the table back through the data provider; deactivation detaches both listeners.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.table;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.binding.collection.list.ListChange;
import com.calnolio.binding.collection.list.ListChangeListener;
import com.calnolio.binding.collection.list.R_ObservableList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableContainer;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.TableViewConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.num.Decimal0;
import ln.base_data.num.Decimal1;
import ln.base_data.num.Decimal10;
import ln.base_data.num.Decimal11;
import ln.base_data.num.Decimal12;
import ln.base_data.num.Decimal13;
import ln.base_data.num.Decimal14;
import ln.base_data.num.Decimal15;
import ln.base_data.num.Decimal16;
import ln.base_data.num.Decimal17;
import ln.base_data.num.Decimal18;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Decimal3;
import ln.base_data.num.Decimal4;
import ln.base_data.num.Decimal5;
import ln.base_data.num.Decimal6;
import ln.base_data.num.Decimal7;
import ln.base_data.num.Decimal8;
import ln.base_data.num.Decimal9;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.MonetaryItem;
import ln.base_data.num.URIPort;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIHost;
import ln.base_data.text.VarChar;
import ln.ui_visual.control.grid.listeditor.AbstractListEditorModel;
import ln.ui_visual.control.grid.listeditor.ButtonOrientation;
import ln.ui_visual.control.grid.listeditor.ListEditor;
import ln.ui_visual.control.grid.listeditor.ListEditorModelChangeListener;
import ln.ui_visual.control.grid.listeditor.columns.BoolListEditorColumn;
import ln.ui_visual.control.grid.listeditor.columns.InputFieldListEditorColumn;
import ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime factory for {@link ListEditor}-based table views.
 *
 */
final class ListEditorVisualFactory {

    /**
     * All {@link DataType}s that are editable via input fields.
     */
    private static final Set<DataType> inputEditableTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.<AbstractDataType<?>>asList(
            Identifier.TYPE, Name.TYPE, Text.TYPE, VarChar.TYPE, URIHost.TYPE, URIPort.TYPE,
            Int8.TYPE, Int16.TYPE, Int32.TYPE, Int64.TYPE,
            Float32.TYPE, Float64.TYPE,
            MonetaryItem.TYPE,
            Decimal0.TYPE, Decimal1.TYPE, Decimal2.TYPE, Decimal3.TYPE, Decimal4.TYPE, Decimal5.TYPE, Decimal6.TYPE,
            Decimal7.TYPE, Decimal8.TYPE, Decimal9.TYPE, Decimal10.TYPE, Decimal11.TYPE, Decimal12.TYPE, Decimal13.TYPE,
            Decimal14.TYPE, Decimal15.TYPE, Decimal16.TYPE, Decimal17.TYPE, Decimal18.TYPE
    )));

    /**
     * Shared by every method; the table key is resolved through visualsNode and nodeResolver each
     * time it is needed, not stored.
     */
    private final DashboardContext dashboardContext;
    private final NodeResolver nodeResolver;
    private final ListEditorVisualsNode visualsNode;

    ListEditorVisualFactory(final DashboardContext dashboardContext,
                            final NodeResolver nodeResolver,
                            final ListEditorVisualsNode visualsNode) {
        this.dashboardContext = dashboardContext;
        this.nodeResolver = nodeResolver;
        this.visualsNode = visualsNode;
    }

    /**
     * Creates the {@link ListEditor} visual and attaches the necessary listeners to it when activated.
     *
     * @return the activable visual
     */
    public ActivatableVisual createVisual() {
        // createEditor yields an editor only when the table node is an IDETableNode and null
        // otherwise.
        final ListEditor<InputDataRowPropertyWrapper> listEditor = createEditor(dashboardContext, nodeResolver);
        // Fetched once here; this same instance is captured by the row-list listener and mutated
        // by applyChange for as long as the visual exists.
        @SuppressWarnings("unchecked")
        final ListBasedTable table = dashboardContext.getDataProvider().getTable(visualsNode.getTableNodeKey(nodeResolver));

        // On a model content change, rereads the table under the visuals node's key and stores
        // that same table back under the same key without altering it.
        final ListEditorModelChangeListener contentListener = new ListEditorModelChangeListener() {
            public void contentChanged(final R_ObservableList content) {
                @SuppressWarnings("unchecked")
                ListBasedTable table = dashboardContext.getDataProvider().getTable(visualsNode.getTableNodeKey(nodeResolver));
                dashboardContext.getDataProvider().setTable(visualsNode.getTableNodeKey(nodeResolver), table);
            }
        };

        // Drops the list argument and forwards the change kind, both indices and both elements to
        // applyChange, bound to the table fetched above.
        final ListChangeListener<InputDataRowPropertyWrapper> listener = (l, c, s, f, os, of) -> applyChange(dashboardContext, table, c, s, f, os, of);

        assert listEditor != null;
        // Captured once, so activation and deactivation add and remove the listener on the same
        // list object.
        final W_ObservableList<InputDataRowPropertyWrapper> listEditorContent = listEditor.getModel().propRowList();
        // Deactivation removes the very listener instances that activation added, so each
        // activate/deactivate pair leaves the model and row list as they were.
        return new ActivatableVisual(listEditor,
                // on activate
                v -> {
                    ((ListEditor<InputDataRowPropertyWrapper>) v).getModel().addListener(contentListener);
                    listEditorContent.addChangeListener(listener);
                },
                // on deactivate
                v -> {
                    ((ListEditor<InputDataRowPropertyWrapper>) v).getModel().removeListener(contentListener);
                    listEditorContent.removeChangeListener(listener);
                }
        );
    }

    /**
     * Null when the resolved table node is not an IDETableNode.
     */
    @Nullable
    private ListEditor<InputDataRowPropertyWrapper> createEditor(final DashboardContext dashboardContext,
                                                                 final NodeResolver nodeResolver) {
        ListEditor<InputDataRowPropertyWrapper> listEditor = null;

        final AbstractTableNode tableNode = visualsNode.getTableNode(nodeResolver);
        assert tableNode != null;

        // Other AbstractTableNode kinds fall through and yield no editor.
        if (IDETableNode.class.isInstance(tableNode)) {
            final AbstractTableContainer tableContainer = visualsNode.getTableContainer().get();

            final W_ObservableList<InputDataRowPropertyWrapper> list = W_ObservableList.of();
            final ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
            // The primary key column becomes the editor's master column; -1 means no primary key,
            // so column 0 is used instead, e.g. a table without a key is keyed by its first
            // column.
            int masterColumnIndex = columnMetaData.getPrimaryKeyColumn();
            if (masterColumnIndex == -1) {
                masterColumnIndex = 0;
            }

            @SuppressWarnings("unchecked")
            final ListBasedTable table = dashboardContext.getDataProvider().getTable(tableNode.createDashboardDataKey());
            // Rows are wrapped in table order, so editor row i matches table row i; applyChange
            // relies on this alignment. Each row is cast to InputDataRow, so any other row type
            // throws a ClassCastException here.
            table.forEach(row -> list.inject(new InputDataRowPropertyWrapper((InputDataRow) row)));

            final InputRowListEditorModel model =
                    new InputRowListEditorModel(list, masterColumnIndex, columnMetaData, tableContainer, nodeResolver);

            // Adding/removing rows and reordering them are switched on only when the visuals
            // node's flags are true.
            listEditor = new ListEditor<>(visualsNode.getDashboardDataKeyAsIdentifier(), model);
            listEditor.setAddRemoveAvailable(visualsNode.isAddAndRemoveAvailable().isTrue());
            listEditor.setSortAvailable(visualsNode.isMoveAvailable().isTrue());
        }

        return listEditor;
    }

    /**
     * Indices from the editor's row list are applied directly to the table's row list, which is
     * correct only while both lists hold the same rows in the same order.
     */
    private void applyChange(final DashboardContext dashboardContext,
                             final ListBasedTable table,
                             final ListChange c, final int s, final int f,
                             final InputDataRowPropertyWrapper os,
                             final InputDataRowPropertyWrapper nf) {
        switch (c) {
            case ADDED:
                table.getRowList().add(f, nf.getInputDataRow());
                break; //ADDED
            case REMOVED:
                // The outgoing wrapper's cache is cleared before its row leaves the table.
                os.clearCache();
                // Removal uses the start index s of the removed element.
                table.getRowList().remove(s);
                break; // REMOVED
            case REPLACED:
                os.clearCache();
                table.getRowList().set(f, nf.getInputDataRow());
                break; // REPLACED
            case MOVED:
                // A move is a removal at s followed by an insert at f of the new element's row;
                // e.g. moving from 3 to 1 runs remove(3) then add(1, row).
                table.getRowList().remove(s);
                table.getRowList().add(f, nf.getInputDataRow());
                break; // MOVED
            // Unhandled change kinds return early, so setTable is not called for them.
            default:
                // any other change leaves the stored table untouched
                return;
        }
        // Reached after every handled change, storing the mutated table under the visuals node's
        // key.
        dashboardContext.getDataProvider().setTable(visualsNode.getTableNodeKey(nodeResolver), table);
    }

    /**
     * The custom {@link AbstractListEditorModel} for tables with read/write input columns.
     */
    private final class InputRowListEditorModel extends AbstractListEditorModel<InputDataRowPropertyWrapper> {
        /**
         * Built from the column metadata; it gives createRow the row layout and the master
         * column's data type.
         */
        private final DataRowMetaData rowMetaData;

        public InputRowListEditorModel(final W_ObservableList<InputDataRowPropertyWrapper> items,
                                       final int masterColumnIndex,
                                       final ColumnMetaData columnMetaData,
                                       final AbstractTableContainer tableContainer,
                                       final NodeResolver nodeResolver) {
            // Columns are created through the outer factory before the superclass sees them;
            // add/remove buttons sit on the east side.
            super(items, masterColumnIndex, ButtonOrientation.EAST, createColumns(columnMetaData, tableContainer, nodeResolver));
            this.rowMetaData = columnMetaData.createDataRowMetaData(nodeResolver);
        }

        @Override
        public InputDataRowPropertyWrapper createRow(final Data newMasterVal) {
            // The new row has only its master column set; every other cell keeps whatever
            // MutableInputDataRow starts with.
            final MutableInputDataRow newRow = new MutableInputDataRow(rowMetaData);
            @SuppressWarnings("unchecked")
            final Data normedMasterVal = rowMetaData.getDataType(getMasterColumnIndex()).accept(newMasterVal);
            newRow.set(getMasterColumnIndex(), normedMasterVal);
            return new InputDataRowPropertyWrapper(newRow);
        }
    }

    /**
     * Produces editor columns in column-list order; the container's configuration list is read at
     * the same index, so it must have an entry for every column.
     */
    private RList<ListEditorColumn<?, InputDataRowPropertyWrapper>> createColumns(final ColumnMetaData columnMetaData,
                                                                                  final AbstractTableContainer tableContainer,
                                                                                  final NodeResolver nodeResolver) {
        final WList<ListEditorColumn<?, InputDataRowPropertyWrapper>> columns = WList.of();

        // A column whose value source is none of Input, FI_DataModel or ScriptTable gets no editor
        // column; the later ones still read their own row position through index.
        for (int colIdx = 0; colIdx < columnMetaData.getColumnList().size(); colIdx++) {
            final TableViewConfiguration viewConfig = tableContainer.getConfigurationList().get(colIdx);
            final ColumnConfiguration columnConfig = columnMetaData.getColumnList().get(colIdx);

            // Falls back to a global UIName built from the column name when the view
            // configuration's name is NIL.
            final UIName displayName = viewConfig.getUIName().isNIL() ?
                    UIName.GLOBAL(columnConfig.getColumnName().stringValue()) : viewConfig.getUIName();
            // Effectively final copy so each column's accessor lambda reads the property at its
            // own position.
            final int index = colIdx;

            // Input columns are chosen by the base type under their user-defined type: text and
            // numeric types in inputEditableTypes get an input field, Bool gets a bool column, and
            // any other type throws, aborting creation of the whole editor.
            if (columnConfig.getValueSourceConfiguration().getValueSource() == ValueSourceType.Input) {

                final UserDefinedDataType userDefinedDataType =
                        columnConfig.getDataTypeBuilder().getUserDefinedDataType(nodeResolver);
                final DataType baseDataType = userDefinedDataType.getBaseDataType();

                // create the appropriate ListEditorColumn
                if (inputEditableTypes.contains(baseDataType)) {
                    columns.inject(new InputFieldListEditorColumn<>(displayName, userDefinedDataType, item -> item.getProperty(index)));
                } else if (Bool.TYPE.equals(baseDataType)) {
                    columns.inject(new BoolListEditorColumn<>(displayName, item -> item.getProperty(index)));
                } else {
                    throw new IllegalArgumentException("can not handle data type: " + baseDataType +
                            " of column index " + colIdx);
                }

            } else if (columnConfig.getValueSourceConfiguration().getValueSource() == ValueSourceType.FI_DataModel) {

                // The value source configuration is cast on the strength of its FI_DataModel
                // source type.
                columns.inject(new FIDataAccessListEditorColumn(dashboardContext,
                        (FIValueSourceConfiguration) columnConfig.getValueSourceConfiguration(), displayName, index));

            } else if (columnConfig.getValueSourceConfiguration().getValueSource() == ValueSourceType.ScriptTable) {

                // ScriptTable columns pass the column's user-defined type and the configured table
                // reference key to their editor column, together with the data provider.
                final UserDefinedDataType userDefinedDataType =
                        columnConfig.getDataTypeBuilder().getUserDefinedDataType(nodeResolver);

                final ScriptTableValueSourceConfiguration configuration =
                        (ScriptTableValueSourceConfiguration) columnConfig.getValueSourceConfiguration();
                columns.inject(new ScriptTableListEditorColumn<>(dashboardContext.getDataProvider(),
                        configuration.getTableReferenceKey(), displayName, userDefinedDataType, index));
            }
        }

        // Contains at most one entry per configured column, fewer when some value sources are
        // unhandled.
        return columns;
    }

}
