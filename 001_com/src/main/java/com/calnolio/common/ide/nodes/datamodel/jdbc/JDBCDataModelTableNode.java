/*
 * Models a JDBC data model table in the IDE as a column definition (`columnMetaData`) plus example
 * rows (`exampleRows`). Each stored example row is a positional list of `Data` values, one per
 * column. A node is either created fresh or rebuilt from an imported property map, and
 * `fillInAdditionalProperties` writes the same two properties back. Edits arrive through the
 * property change operations registered in `initEditControllerProperties`, which swap or re-sync
 * the column metadata and then re-shape or drop the example rows to match it. Changes to dependent
 * nodes reach the column configurations through the `IDENodeListener` callbacks.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.jdbc.ExampleDataTab;
import com.calnolio.common.ide.sections.datamodel.jdbc.IDEJDBCDataModelTableConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDBCDataModelTableNode extends AbstractIDENode implements IDENodeListener, TableDefinitionNode {

    public static final String DATA_COLUMNS = "dataColumns";
    public static final String EXAMPLE_DATA = "exampleData";
    public static final String DATA_COLUMNS_AS_LIST = "dataColumsAsList";
    public static final String COLUMN_METADATA = "columnMetaData";

    /**
     * Not final because `setColumnMetaData` and `applyMetaData` replace the whole object rather
     * than mutating it.
     */
    private ColumnMetaData columnMetaData = new ColumnMetaData();
    /**
     * Rows hold values by column position only, so they stay meaningful only while they line up
     * with the current columns.
     */
    private final WList<ReadableRow> exampleRows = WList.of();

    public JDBCDataModelTableNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfContainer) {
        super(ideContext, newNodeConfContainer);
    }

    /**
     * Reads back exactly the two properties that `fillInAdditionalProperties` writes: columns
     * under `DATA_COLUMNS` and example rows under `EXAMPLE_DATA`.
     */
    public JDBCDataModelTableNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        columnMetaData = new ColumnMetaData(importHandler, this, DATA_COLUMNS, properties);
        ReadableDataList<ReadableRow> readableDataList = PropertyData.getReadableDataList(properties, EXAMPLE_DATA);
        initExampleData(readableDataList);
    }

    /**
     * Static registration that ties this node type to its tabs and to the four property change
     * operations below, keyed by their property names.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE,
                IDEJDBCDataModelTableConfigurationTab.TAB_META_INFO, ExampleDataTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(
                new DataColumnsOperation(), new ExampleDataOperation(), new DataColumsAsListOperation(), new ColumnMetaDataOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.DATA_MODEL_TABLE;
    }

    @Override
    public List<DataColumn> getDataColumns(NodeResolver resolver) {
        // A fresh `DataRowMetaData` is derived from the column configuration on every call, so the
        // result reflects whatever the resolver currently returns for referenced types.
        ColumnMetaData metaData = columnMetaData;
        DataRowMetaData rowMetaData = metaData.createDataRowMetaData(resolver);
        return Collections.unmodifiableList(rowMetaData.getDataColumnList());
    }

    @Override
    public List<String> getDataColumnsAsList(NodeResolver resolver) {
        // Collects just the column names, in column order; a table with columns `id` and `name`
        // yields `["id", "name"]`.
        List<String> columnList = new ArrayList<>();
        columnMetaData.createDataRowMetaData(resolver).getDataColumnList().forEach(res -> columnList.add(res.getName().stringValue()));

        return Collections.unmodifiableList(columnList);
    }

    @Override
    public DataRowMetaData getMetaData(NodeResolver resolver) {
        return columnMetaData.createDataRowMetaData(resolver);
    }

    @Override
    public ColumnMetaData getColumnMetaData() {
        return columnMetaData;
    }

    public List<MutableInputDataRow> getRowList(NodeResolver resolver) {
        return createRowList(resolver);
    }

    public void clearExampleData() {
        exampleRows.clear();
    }

    /**
     * Does nothing when no columns are defined. Otherwise the input is loaded into a row shaped by
     * the current metadata, and its per-column values are copied into a new `ReadableRow`. For a
     * three-column table, the builder receives exactly three `Data` values.
     */
    public void addExampleDataRow(InputDataRow inputDataRow, NodeResolver resolver) {
        if (!columnMetaData.toColumnList().isEmpty()) {
            MutableInputDataRow mutableInputDataRow = new MutableInputDataRow(getMetaData(resolver));
            mutableInputDataRow.load(inputDataRow);
            IListBuilder<Data> builder = IListBuilder.ofInitialCapacity(mutableInputDataRow.getColumnCount());
            for (int i = 0; i < mutableInputDataRow.getColumnCount(); i++) {
                builder.inject(mutableInputDataRow.getColumnData(i));
            }
            exampleRows.inject(ReadableRow.valueOf(builder.build()));
        }
    }

    /**
     * Appends to any rows already present and does not check the rows against the column count.
     */
    public void initExampleData(ReadableDataList<ReadableRow> exampleData) {
        for (ReadableRow row : exampleData) {
            exampleRows.inject(row);
        }
    }

    /**
     * Each listener callback hands the event to every column configuration through a complex-list
     * row action on `DATA_COLUMNS_AS_LIST`, run with `executeIfNotEmpty`.
     */
    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        ChangeComplexListRowAction.modifyComplexList(this, DATA_COLUMNS_AS_LIST, columnMetaData.getColumnList(),
                config -> config.nodeKilled(nodeKillContext)).executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        ChangeComplexListRowAction.modifyComplexList(this, DATA_COLUMNS_AS_LIST, columnMetaData.getColumnList(),
                config -> config.nodeKeyChanged(nodeKeyChangeContext)).executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent propertyChangeEvent) {
        ChangeComplexListRowAction.modifyComplexList(this, DATA_COLUMNS_AS_LIST, columnMetaData.getColumnList(),
                config -> config.nodeChanged(changedNode, propertyChangeEvent)).executeIfNotEmpty(ideContext);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return ColumnMetaData.DEPENDENT_NODE_CLASSES;
    }

    @Override
    public void fillInAdditionalProperties(Map<String, Data> properties) {
        // Columns are written under `DATA_COLUMNS` by the metadata itself; example rows go under
        // `EXAMPLE_DATA` in their stored positional form.
        columnMetaData.fillProperties(DATA_COLUMNS, properties);
        properties.put(EXAMPLE_DATA, getPersistentExampleDataRepresentation());
    }

    public ReadableDataList<ReadableRow> getPersistentExampleDataRepresentation() {
        // Builds the persistent list from the rows as they are at call time.
        IList<ReadableRow> rowList = IList.ofAll(exampleRows);
        return ReadableDataList.valueOf(rowList);
    }

    @Override
    public boolean setColumnMetaData(IDEContext ideContext, ColumnMetaData newColumnMetaData) {
        // The equality check keeps an unchanged definition from killing the old metadata or firing
        // an event. When they differ, the old metadata is killed with the replacement passed in
        // before the field is swapped. The `DATA_COLUMNS` event is then fired with a null old
        // value.
        if (!getColumnMetaData().equals(newColumnMetaData)) {
            columnMetaData.kill(ideContext, newColumnMetaData);
            columnMetaData = newColumnMetaData;
            firePropertyChangeEvent(ideContext, DATA_COLUMNS, null, newColumnMetaData);
            return true;
        }
        return false;
    }

    void applyMetaData(DataRowMetaData newMetaData, NodeResolver resolver) {
        // Compares the derived row metadata rather than the configuration objects. When they
        // differ, the configuration is rebuilt from the new metadata and all example rows are
        // dropped, because their positional values no longer match the columns.
        if (!Util.equals(columnMetaData.createDataRowMetaData(resolver), newMetaData)) {
            columnMetaData = new ColumnMetaData(this, newMetaData);
            exampleRows.clear();
        }
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccess) {
        // Reports one error when no column exists at all.
        if (columnMetaData.getColumnList().isEmpty()) {
            validationResult.error(UIText.DE("Bitte legen Sie mindestens eine Spalte an!"));
        }

        // The flag limits the missing-name error to a single report, while the data type check
        // runs for every column. For example, two unnamed columns with unknown types produce one
        // name error and two type errors.
        boolean emptyError = false;
        for (ColumnConfiguration column : columnMetaData.getColumnList()) {
            if (!emptyError && StringUtil.isEmpty(column.getColumnName().stringValue())) {
                validationResult.error(UIText.DE("Bitte geben Sie für jede Spalte einen Namen an!"));
                emptyError = true;
            }
            // A column counts as invalid when its user-defined type, resolved through the external
            // access manager, has `Unknown.TYPE` as its base type.
            if (column.getDataTypeBuilder().getUserDefinedDataType(externalAccess.getNodeResolver()).getBaseDataType().equals(Unknown.TYPE)) {
                validationResult.error(UIText.textDE("Bitte wählen Sie einen gültigen Datentyp für die Spalte '%1'!")
                        .param("%1", column.getColumnName())
                        .build());
            }
        }
    }

    @Override
    protected void doKill(IDEContext ideContext) {
    }


    @Override
    protected void childAdded(@Nullable IDEContext ideContext, AbstractIDENode child) {
        super.childAdded(ideContext, child);
        // Applies only when a context is present and no paste is in progress. For a
        // `TableIndexNode` child, a `PropertyChangeAction` setting the child's `tableNode`
        // property to this node is scheduled through `executeAfterUndoBeforeCurrentAction`.
        if (ideContext != null && !isPasteInProgress()) {
            if (child instanceof TableIndexNode) {
                ideContext.getActionHandler().executeAfterUndoBeforeCurrentAction(ideContext,
                        new PropertyChangeAction(ideContext, child, "tableNode", this));
            }
        }
    }


    /**
     * Produces new mutable rows on each call, shaped by the current metadata. Callers can edit
     * them without touching `exampleRows`. Values are copied by index, so stored column `i` lands
     * in metadata column `i`.
     */
    private List<MutableInputDataRow> createRowList(NodeResolver resolver) {
        List<MutableInputDataRow> rowList = new ArrayList<>();
        DataRowMetaData metaData = columnMetaData.createDataRowMetaData(resolver);
        for (ReadableRow o : exampleRows) {
            MutableInputDataRow mutableInputDataRow = new MutableInputDataRow(metaData);
            for (int i = 0; i < o.getColumnCount(); i++) {
                mutableInputDataRow.set(i, o.getColumnData(i));
            }
            rowList.add(mutableInputDataRow);
        }
        return rowList;
    }

    private void reloadExampleRows(NodeResolver resolver) {
        // The copy is needed because `exampleRows` is cleared before the loop and then refilled.
        WList<ReadableRow> list = WList.ofAll(exampleRows);
        exampleRows.clear();
        for (ReadableRow o : list) {
            // Each stored value is passed through `set` on a row typed by the current metadata and
            // read back. The re-stored row therefore holds what the current column types make of
            // it. The result keeps the stored row's column count.
            MutableInputDataRow mutableInputDataRow = new MutableInputDataRow(getMetaData(resolver));
            IListBuilder<Data> builder = IListBuilder.ofInitialCapacity(o.getColumnCount());
            for (int i = 0; i < o.getColumnCount(); i++) {
                mutableInputDataRow.set(i, o.getColumnData(i));
                builder.inject(mutableInputDataRow.getColumnData(i));
            }
            exampleRows.inject(ReadableRow.valueOf(builder.build()));
        }
    }

    /**
     * `getValue` exposes the example rows as fresh mutable rows from `getRowList`. `doSetValue`
     * returns false.
     */
    private static class ExampleDataOperation extends AbstractPropertyChangeOperation<JDBCDataModelTableNode, List<MutableInputDataRow>> {

        @Override
        protected boolean doSetValue(IDEContext ideContext, JDBCDataModelTableNode node, List<MutableInputDataRow> oldValue, List<MutableInputDataRow> newValue) {
            return false;
        }

        @Override
        public String getPropertyName() {
            return EXAMPLE_DATA;
        }

        @Override
        public List<MutableInputDataRow> getValue(IDEContext ideContext, JDBCDataModelTableNode node) {
            return node.getRowList(ideContext.getExternalAccessManager().getNodeResolver() );
        }
    }

    private static class DataColumnsOperation extends AbstractPropertyChangeOperation<JDBCDataModelTableNode, ColumnMetaData> {

        @Override
        protected boolean doSetValue(IDEContext ideContext, JDBCDataModelTableNode node, ColumnMetaData oldValue, ColumnMetaData newValue) {
            // The order matters. The current metadata is synced and the rows are re-shaped against
            // it first. `applyMetaData` then compares against the incoming value and clears the
            // rows if the derived metadata differs.
            NodeResolver resolver = ideContext.getExternalAccessManager().getNodeResolver();
            node.getColumnMetaData().syncColumnData();
            node.reloadExampleRows(resolver);
            node.applyMetaData(newValue.createDataRowMetaData(resolver), resolver);
            // A null old value always counts as a change. In that case, listeners of
            // `DATA_COLUMNS_AS_LIST` receive the current column names as the new value.
            boolean changed = oldValue == null || !oldValue.equals(newValue);
            if (changed) {
                node.firePropertyChangeEvent(ideContext, DATA_COLUMNS_AS_LIST, null, node.getDataColumnsAsList(ideContext.getExternalAccessManager().getNodeResolver()));
            }
            return changed;
        }


        @Override
        public String getPropertyName() {
            return DATA_COLUMNS;
        }

        @Override
        public ColumnMetaData getValue(IDEContext ideContext, JDBCDataModelTableNode node) {
            return node.getColumnMetaData();
        }
    }

    /**
     * Public list view of the columns for list editing. `setList` wraps the edited list in new
     * metadata and goes through `setColumnMetaData`, so an unchanged list fires nothing there.
     */
    public static class DataColumsAsListOperation extends AbstractListPropertyChangeOperation<JDBCDataModelTableNode, ColumnConfiguration> {

        @Override
        public String getPropertyName() {
            return DATA_COLUMNS_AS_LIST;
        }

        @Override
        protected List<ColumnConfiguration> getList(IDEContext ideContext, JDBCDataModelTableNode node) {
            return node.getColumnMetaData().toColumnList();
        }

        @Override
        protected void setList(IDEContext ideContext, JDBCDataModelTableNode node, List<ColumnConfiguration> value) {
            node.setColumnMetaData(ideContext, new ColumnMetaData(value));
        }
    }

    private static class ColumnMetaDataOperation extends AbstractPropertyChangeOperation<JDBCDataModelTableNode, ColumnMetaData> {

        @Override
        protected boolean doSetValue(IDEContext ideContext, JDBCDataModelTableNode node, ColumnMetaData oldValue, ColumnMetaData newValue) {
            NodeResolver resolver = ideContext.getExternalAccessManager().getNodeResolver();
            // Unlike `DataColumnsOperation`, the metadata is swapped first, and the sync and row
            // reload then run on the new definition. Example rows are kept and re-shaped rather
            // than cleared.
            boolean changed = node.setColumnMetaData(ideContext, newValue);
            node.getColumnMetaData().syncColumnData();
            node.reloadExampleRows(resolver);
            // The column-name event is fired only when `setColumnMetaData` actually replaced the
            // metadata.
            if (changed) {
                node.firePropertyChangeEvent(ideContext, DATA_COLUMNS_AS_LIST, null, node.getDataColumnsAsList(ideContext.getExternalAccessManager().getNodeResolver()));
            }
            return changed;
        }


        @Override
        public String getPropertyName() {
            return COLUMN_METADATA;
        }

        @Override
        public ColumnMetaData getValue(IDEContext ideContext, JDBCDataModelTableNode node) {
            return node.getColumnMetaData();
        }
    }

}
