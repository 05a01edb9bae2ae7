/*
 * Keeps a dashboard table variable: its column definition, its stored rows, and where both come
 * from. The column definition can be typed in, copied from a shared table definition node,
 * generated from a base table view for selection or shown-row/column sources, or taken from a
 * system table type. Stored rows live in valueRows, and getValue builds a cached ScriptTable from
 * them on demand. Every editable property goes through a PropertyChangeOperation registered in
 * initEditControllerProperties, which calls a private setter here; most setters queue follow-up
 * PropertyChangeActions. Listener callbacks keep references, column configurations and values in
 * step with other nodes. The import constructor reads the same property keys that
 * fillInAdditionalProperties writes.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.dashboard.ValidationUtil;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.TableColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.interfaces.DebugTableDataCarryingIDENode;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.interfaces.ValueDependentSource;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.PivotTableNode;
import com.calnolio.common.ide.nodes.ui.elements.TableSource;
import com.calnolio.common.ide.nodes.ui.visuals.control.tree.TreeVisualNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.PropertyChangeOperation;
import com.calnolio.common.ide.sections.table.IDETableDebugTab;
import com.calnolio.common.ide.sections.table.IDETableDefinitionTab;
import com.calnolio.common.ide.sections.table.IDETableValuesTab;
import com.calnolio.common.ide.translation.DefaultTranslationInformationHolder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.DashboardTableReferenceTable;
import calnolio.api.dashboard.builder.field_and_table.TableProvider;
import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;
import calnolio.api.dashboard.configuration.TableConfiguration;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.systemvariable.SystemTableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node that is a column-metadata handler, debug data carrier, node listener, translatable and
 * referenceable table, all at once. Each role works on the shared column metadata and the
 * valueRows/cachedTable pair.
 */
public class IDETableNode extends AbstractTableNode implements ColumnMetaDataHandlerNode,
        DebugTableDataCarryingIDENode, IDENodeListener, ValueChangeTaskCapable, TranslatableIDENode,
        ReferenceableNode, DashboardTableReferenceTable, ValueDependentSource {

    /**
     * Classes this node depends on beyond the parent's; getSupportedNodeClasses joins them with
     * the parent's set and the value-change task container's set.
     */
    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(ColumnMetaData.DEPENDENT_NODE_CLASSES,
            TableDefinitionNode.class, IDETableViewNode.class, PivotTableNode.class, TreeVisualNode.class);

    /**
     * These keys serve twice: as map keys in the persisted property map and as property names in
     * change events and PropertyChangeActions, so renaming one breaks loading of stored nodes.
     */
    public static final String PROPERTY_VALUES = "keyValuesForTable";
    public static final String PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT = "keyNotChoosableElementsHint";
    public static final String PROPERTY_DROP_VALUES_ON_SAVE = "keyIsDropValuesForTable";
    public static final String PROPERTY_USE_GLOBAL_COLUMN_FORMAT = "keyUseGlobalColumnFormatForTable";
    public static final String PROPERTY_GLOBAL_COLUM_FORMAT = "keyGlobalColumnFormatForTable";
    public static final String PROPERTY_VALUE_SOURCE_TYPE = "keyTableValueSourceType";
    public static final String PROPERTY_BASE_TABLE_VIEW_NODE = "keyBaseTableViewNode";
    public static final String PROPERTY_SYSTEM_TABLE = "keySystemTable";

    /**
     * The stored row values and the source of truth for the table's content; they are persisted
     * under PROPERTY_VALUES and cachedTable is derived from them.
     */
    private final List<ReadableRow> valueRows;

    /**
     * Decides which generated columns buildColumnMetaData produces and which references doValidate
     * requires; Input means the columns are defined by hand.
     */
    private TableValueSourceType valueSourceType = TableValueSourceType.Input;
    /**
     * Base table or view used by the selected- and shown-row/column source types; it stays the
     * same object and is retargeted with setNewNode or initByUUID.
     */
    private final NodeReference<TableSource> baseTableViewNode = new NodeReference<>(this);
    /**
     * When true, the column metadata is copied from globalColumnFormatNode instead of being edited
     * here, and hasTableDefinition reports false.
     */
    private Bool useGlobalColumnFormat;
    /**
     * Table definition node whose column metadata is copied while useGlobalColumnFormat is true;
     * cleared when the flag is turned off.
     */
    private NodeReference<TableDefinitionNode> globalColumnFormatNode = new NodeReference<>(this);
    /**
     * Only read when valueSourceType is SYSTEM_VARIABLE; null means none is chosen, which
     * doValidate reports as an error.
     */
    private SystemTableType systemTableType = null;
    /**
     * When true, fillInAdditionalProperties saves an empty row list; the rows in memory are left
     * as they are.
     */
    private Bool dropValuesOnSave;
    private Bool debugEnabled = Bool.FALSE;
    private UIText notChoosableElementsHint = UIText.NIL;

    /**
     * Receives the kill, key-change, change, validate and save calls made on this node.
     */
    private final ValueChangeTaskContainer valueChangeTaskContainer;
    /**
     * Table built from valueRows; null forces getValue to rebuild it, and a differing row count
     * also triggers a rebuild.
     */
    private transient ScriptTable cachedTable;
    /**
     * True while a PROPERTY_VALUES change has been queued but not yet applied; setValue clears it,
     * and nodeChanged skips its own cache reset and value event while it is set so the queued
     * table is not overwritten.
     */
    private transient boolean valueUpdatePending;

    /**
     * Creates a fresh node with no rows, both flags off and a new task container; the value source
     * type keeps its Input default.
     */
    public IDETableNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer);
        this.valueRows = new ArrayList<>();
        this.dropValuesOnSave = Bool.FALSE;
        this.useGlobalColumnFormat = Bool.FALSE;
        this.valueChangeTaskContainer = new ValueChangeTaskContainer(this);
    }

    /**
     * Restores a node from a saved property map. The map must hold PROPERTY_VALUES as a
     * ReadableDataList, because its entries are cast and copied without a check.
     */
    public IDETableNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);

        this.valueRows = new ArrayList<>();

        this.notChoosableElementsHint = PropertyData.get(UIText.TYPE, properties, PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT);
        this.dropValuesOnSave = PropertyData.get(Bool.TYPE, properties, PROPERTY_DROP_VALUES_ON_SAVE);
        this.useGlobalColumnFormat = PropertyData.get(Bool.TYPE, properties, PROPERTY_USE_GLOBAL_COLUMN_FORMAT);
        // Stored under a literal key, not a constant; fillInAdditionalProperties writes the same
        // literal.
        this.debugEnabled = PropertyData.get(Bool.TYPE, properties, "debugEnabled");
        this.valueSourceType = TableValueSourceType.readValue(PropertyData.get(Text.TYPE, properties, PROPERTY_VALUE_SOURCE_TYPE));

        // References are stored as UUIDs and resolved through the import handler, so the
        // referenced nodes need not be loaded yet.
        globalColumnFormatNode.initByUUID(importHandler, properties, PROPERTY_GLOBAL_COLUM_FORMAT, this);
        valueChangeTaskContainer = new ValueChangeTaskContainer(importHandler, this, properties);
        baseTableViewNode.initByUUID(importHandler, properties, PROPERTY_BASE_TABLE_VIEW_NODE, this);

        // Each entry is cast to ReadableRow and appended in stored order; the cache stays null
        // until getValue builds it.
        ReadableDataList valueRowsList = (ReadableDataList) properties.get(PROPERTY_VALUES);
        for (Object entry : valueRowsList) {
            ReadableRow readableRow = (ReadableRow) entry;
            this.valueRows.add(readableRow);
        }
        // A NIL key means no system table. A name that is not a SystemTableType constant is
        // ignored, leaving the field null.
        Text systemTableKey = PropertyData.get(Text.TYPE, properties, PROPERTY_SYSTEM_TABLE);
        if(!systemTableKey.isNIL()) {
            try {
                systemTableType = SystemTableType.valueOf(systemTableKey.stringValue());
            } catch (IllegalArgumentException exc) {
                /* ignore */
            }
        }
    }

    /**
     * Registers the tabs and property operations for this node type, parent registrations first.
     * It has to run before the edit controller handles any property named here.
     */
    public static void initEditControllerProperties() {
        AbstractTableNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE,
                IDETableDefinitionTab.TAB_META_INFO,
                IDETableValuesTab.TAB_META_INFO,
                IDETableDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        // One operation per property key; each maps the key to a getter and a setter on this
        // class, and the edit controller routes changes through them.
        IDENodeEditController.registerPropertyChangeOperation(
                new TableValuesOperation(),
                new DropValuesOnSaveOperation(),
                new UseGlobalColumnFormatOperation(),
                new GlobalColumnFormatOperation(),
                new NotChoosableElementsHintOperation(),
                new TableValueSourceTypeOperation(),
                new BaseTableViewNodeOperation(),
                new SystemTableTypeOperation());
        DebugTableDataCarryingIDENode.registerPropertyChangeOperations();
    }

    @Override
    public TableColumnMetaDataHandler createHandler() {
        return new TableColumnMetaDataHandler<>();
    }

    /**
     * False while a global table definition is in use, and also when no columns are defined.
     */
    @Override
    public boolean hasTableDefinition() {
        return !isUseGlobalColumnFormat().booleanValue() && getColumnMetaData().getColumnCount() > 0;
    }

    /**
     * The key must name this node; the assertion checks that only when assertions are enabled, and
     * the value is then read from the cache.
     */
    @Override
    public ScriptTable getTableValue(DashboardDataKey tableDataKey, NodeResolver nodeResolver) {
        assert getUUID().equals(tableDataKey.getNodeUUID());
        return this.getValue(nodeResolver);
    }

    @Override
    public void setTableValue(DashboardDataKey tableDataKey, ScriptTable scriptTable) {
        assert getUUID().equals(tableDataKey.getNodeUUID());
        setValue(scriptTable);
    }

    /**
     * Returns the cached table and rebuilds it from valueRows when there is none or when the row
     * count differs; for example a cache of 3 rows with 4 stored rows is rebuilt. A change that
     * keeps the row count does not trigger this on its own, so callers that change content set
     * cachedTable to null first.
     */
    public ScriptTable getValue(NodeResolver nodeResolver) {
        if (cachedTable == null || cachedTable.getRowCount() != valueRows.size()) {
            cachedTable = buildTable(nodeResolver);
        }
        return cachedTable;
    }

    /**
     * Makes the given table the cache and copies its rows into valueRows as readable rows, so the
     * two agree afterwards. newValue must not be null, because it is iterated. It also marks any
     * queued value update as applied.
     */
    public void setValue(ScriptTable newValue) {
        cachedTable = newValue;
        valueRows.clear();
        for (InputDataRow row : cachedTable) {
            valueRows.add(row.toReadableRow());
        }
        valueUpdatePending = false;
    }

    public Bool isUseGlobalColumnFormat() {
        return useGlobalColumnFormat;
    }

    @Override
    public Bool isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(IDEContext ideContext, Bool debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Debug metadata is the current column metadata turned into row metadata through the given
     * resolver.
     */
    @Override
    public DataRowMetaData getDebugMetaData(NodeResolver nodeResolver) {
        return getColumnMetaData().createDataRowMetaData(nodeResolver);
    }

    /**
     * Builds the cache if needed and converts its rows back into readable rows.
     */
    @Override
    public List<ReadableRow> getDefaultData(NodeResolver nodeResolver) {
        ScriptTable table = getValue(nodeResolver);
        return table.getRowList().stream().map(InputDataRow::toReadableRow).collect(Collectors.toList());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.TABLE;
    }

    /**
     * Reacts to another node being removed. Each column configuration returns a modifier;
     * modifiers that do something are collected into one compound action. References to the
     * removed node are then cleared, and dependent property events are fired if any column asked
     * for it.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(context, nodeKillContext);
        valueChangeTaskContainer.nodeKilled(context, nodeKillContext);
        CompoundAction compoundAction = new CompoundAction();
        boolean dependentPropertiesWillChange = false;
        for (ColumnConfiguration columnConfiguration : getColumnMetaData().getColumnList()) {
            // A column that depends on the removed node, for example through its value source,
            // describes its own change here.
            ComplexProperty.ObjectModifier objectModifier = columnConfiguration.nodeKilled(nodeKillContext);
            if (!objectModifier.isNoOp()) {
                compoundAction.addAction(new ChangeComplexListRowAction<>(this,
                        "keyColumnMetaDataAsListForTable",
                        columnConfiguration,
                        objectModifier));
            }
            // Accumulated over all columns, so a single column asking for dependent events is
            // enough.
            dependentPropertiesWillChange = dependentPropertiesWillChange || objectModifier.isFireDependentProperties();
        }
        // Runs all column changes as one step, and only if there is at least one.
        compoundAction.executeIfNotEmpty(context);

        // A null value clears the reference; this runs in the current action so it is undone
        // together with the removal.
        if(baseTableViewNode.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_BASE_TABLE_VIEW_NODE, null);
        }

        if(globalColumnFormatNode.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_GLOBAL_COLUM_FORMAT, null);
        }

        // Both events carry a null old value so listeners treat them as changed; the values event
        // rebuilds or reuses the cached table.
        if (dependentPropertiesWillChange) {
            firePropertyChangeEvent(context,
                    "keyColumnMetaDataForTable",
                    null, getValue(context.getExternalAccessManager().getNodeResolver()));
            firePropertyChangeEvent(context,
                    IDETableNode.PROPERTY_VALUES,
                    null, getValue(context.getExternalAccessManager().getNodeResolver()));
        }
    }

    /**
     * Reacts to another node's key being renamed. Column configurations adjust themselves in one
     * compound action, and each reference still pointing to the old key is rewritten by a
     * NodeKeyUpdateAction.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(context, nodeKeyChangeContext);
        valueChangeTaskContainer.nodeKeyChanged(context, nodeKeyChangeContext);
        CompoundAction compoundAction = new CompoundAction();
        for (ColumnConfiguration columnConfiguration : getColumnMetaData().getColumnList()) {
            ComplexProperty.ObjectModifier objectModifier = columnConfiguration.nodeKeyChanged(nodeKeyChangeContext);
            if (!objectModifier.isNoOp()) {
                compoundAction.addAction(new ChangeComplexListRowAction<>(this,
                        "keyColumnMetaDataAsListForTable",
                        columnConfiguration,
                        objectModifier));
            }
        }
        compoundAction.executeIfNotEmpty(context);

        // The lambda picks the reference field from the node the action is given, so undo and redo
        // act on that same field.
        if(baseTableViewNode.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context,
                    new NodeKeyUpdateAction(
                            this,
                            node -> ((IDETableNode) node).baseTableViewNode,
                            nodeKeyChangeContext));
        }

        if(globalColumnFormatNode.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context,
                    new NodeKeyUpdateAction(
                            this,
                            node -> ((IDETableNode) node).globalColumnFormatNode,
                            nodeKeyChangeContext));
        }
    }

    /**
     * Reacts to a property change on another node. Steps in order: refresh generated columns if
     * the base table's layout changed; forward to the task container; filter out values that a
     * changed source table no longer supports; apply column configuration changes; copy the global
     * definition if it changed; then fire the needed events.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
        if(baseTableViewNode.pointsToNode(changedNode)) {
            // Only these two base table properties affect the generated Row_/Column_ key columns,
            // so other changes leave the metadata alone.
            if(changeEvent.getPropertyName().equals("tableViewConfigurationList") ||
                changeEvent.getPropertyName().equals("pivotTableValueTableNode")) {
                refreshColumnMetaData(context);
            }
        }

        valueChangeTaskContainer.nodeChanged(context, changedNode, changeEvent);

        // check the selected values of all columns if they are still allowed
        boolean dependentPropertiesWillChange = false;
        // When another table's values change, every value a column source no longer supports
        // becomes NIL. filterTable returns null if nothing was removed, and then no change is
        // queued.
        if (changedNode instanceof IDETableNode && PROPERTY_VALUES.equals(changeEvent.getPropertyName())) {
            ScriptTable newValue = filterTable(
                    context.getExternalAccessManager().getNodeResolver(),
                    getValue(context.getExternalAccessManager().getNodeResolver()),
                    (configuration, value) -> !configuration.isCurrentValueSupportedBySource(context, value));
            if (newValue != null) {
                // Set before queuing so the later cache reset below does not overwrite the table
                // that is waiting to be applied.
                valueUpdatePending = true;
                context.getActionHandler().executeAfterUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_VALUES, newValue));
            }
            dependentPropertiesWillChange = true;
        }

        boolean columnMetaDataChanged = false;

        ColumnMetaData columnMetaData = getColumnMetaData();
        CompoundAction compoundAction = new CompoundAction();
        for (ColumnConfiguration columnConfiguration : columnMetaData.getColumnList()) {
            ComplexProperty.ObjectModifier objectModifier = columnConfiguration.nodeChanged(changedNode, changeEvent);
            if (!objectModifier.isNoOp()) {
                compoundAction.addAction(new ChangeComplexListRowAction<>(this,
                        "keyColumnMetaDataAsListForTable",
                        columnConfiguration,
                        objectModifier));
            }

            dependentPropertiesWillChange = dependentPropertiesWillChange || objectModifier.isFireDependentProperties();
        }
        // Column changes run now, with their undo placed after the current action.
        if (!compoundAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
            columnMetaDataChanged = true;
        }

        // Only changes to the definition's data columns or property entries need this node's
        // columns to be copied again.
        if(globalColumnFormatNode.pointsToNode(changedNode) && Arrays.asList(
                "dataColumns"
                , "propertyEntryList"
        ).contains(changeEvent.getPropertyName())){

            NodeResolver propertyResolver = context.getExternalAccessManager().getNodeResolver();
            // A deep copy owned by this node, so later edits here do not change the shared
            // definition.
            ColumnMetaData newColumnMetaData = ((TableDefinitionNode)changedNode).getColumnMetaData();
            PropertyChangeAction.executeWithCurrentAction(
                    context,
                    this,
                    "keyColumnMetaDataForTable",
                    newColumnMetaData.createDeepCopy(this, propertyResolver));
            columnMetaDataChanged = true;
        }

        // Revalidation is scheduled because new columns can make references or values invalid.
        if (columnMetaDataChanged) {
            firePropertyChangeEvent(context, "keyColumnMetaDataAsListForTable", null, columnMetaData.toColumnList());
            context.getNodeManager().scheduleValidation(this);
        }

        // Notifies metadata listeners, then drops the cache and fires a rebuilt value. When a
        // value update is already queued it returns early, because applying that update sets the
        // table and fires its own event.
        if (dependentPropertiesWillChange) {
            firePropertyChangeEvent(context, "keyColumnMetaDataForTable", null, columnMetaData);
            firePropertyChangeEvent(context, "keyColumnMetaDataAsListForTable", null, columnMetaData.toColumnList());
            if (valueUpdatePending) {
                return;
            }
            cachedTable = null;
            firePropertyChangeEvent(context, PROPERTY_VALUES, null, getValue(context.getExternalAccessManager().getNodeResolver()));
        }
    }

    /**
     * Null when no system table is chosen.
     */
    @Override
    @Nullable
    public SystemTableType getSystemTableType() {
        return systemTableType;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(super.getSupportedNodeClasses(), supportedNodeClasses, ValueChangeTaskContainer.SUPPORTED_NODE_CLASSES);
    }

    /**
     * For each column whose values come from another table, registers a callback under that
     * table's key. When the referenced table changes in a DataProvider, this node's table in that
     * same provider is filtered against the new source values. It is written back only if a value
     * was cleared.
     */
    @Override
    public void registerValueChangeHandler(NodeResolver resolver,
                                           BiConsumer<DashboardDataKey, Consumer<DataProvider>> registerAction) {
        List<ColumnConfiguration> columnConfigurations = getColumnMetaData().getColumnList();

        for (ColumnConfiguration columnConfiguration : columnConfigurations) {
            ValueSourceConfiguration vsc = columnConfiguration.getValueSourceConfiguration();
            if (vsc instanceof ScriptTableValueSourceConfiguration) {
                ScriptTableValueSourceConfiguration configuration = (ScriptTableValueSourceConfiguration) vsc;
                registerAction.accept(configuration.getTableReferenceKey(),
                        dataProvider -> {
                            // The key is created each time the callback runs, so it follows the
                            // node's current key.
                            DashboardDataKey tableKey = createDashboardDataKey();
                            ScriptTable newValue = filterTable(
                                    resolver,
                                    (ScriptTable) dataProvider.getTable(tableKey),
                                    (column, value) -> !column.isCurrentValueSupportedBySource(dataProvider, value));
                            if (newValue != null) {
                                dataProvider.setTable(tableKey, newValue);
                            }
                        });
            }
        }
    }

    /**
     * Two table nodes match when their column metadata matches under the given resolver; stored
     * values are not compared.
     */
    public boolean matches(NodeResolver nodeResolver, IDETableNode otherNode) {
        return getColumnMetaData().matches(nodeResolver, otherNode.getColumnMetaData());
    }

    public UIText getNotChoosableElementsHint() {
        return notChoosableElementsHint;
    }

    @Override
    @NotNull
    public TableValueSourceType getTableValueSourceType() {
        return valueSourceType;
    }

    /**
     * A table with exactly one column, filled from a reference table, can also be shown as check
     * boxes or a list. For example one column with a ScriptTable source gets four choices, and any
     * other layout gets STANDARD and ORGANIZABLE.
     */
    @Override
    public List<TableConfiguration.TableLookAndFeelType> getAvailableLookAndFeelTypes() {
        ColumnMetaData columnMetaData = getColumnMetaData();
        if (columnMetaData.getColumnCount() == 1 && columnMetaData.getColumnList().get(0).getValueSourceConfiguration().getValueSource() == ValueSourceType.ScriptTable) {
            return Arrays.asList(
                    TableConfiguration.TableLookAndFeelType.STANDARD,
                    TableConfiguration.TableLookAndFeelType.CHECK_BOX_HORIZONTAL,
                    TableConfiguration.TableLookAndFeelType.CHECK_BOX_VERTICAL,
                    TableConfiguration.TableLookAndFeelType.LIST
            );
        }
        return List.of(
                TableConfiguration.TableLookAndFeelType.STANDARD,
                TableConfiguration.TableLookAndFeelType.ORGANIZABLE
        );
    }

    /**
     * Reads the flag from the task container.
     */
    @Override
    public boolean isExecuteTaskOnValueChange() {
        return valueChangeTaskContainer.getExecuteTaskOnValueChange().booleanValue();
    }

    @Override
    public ValueChangeTaskContainer getValueChangeTaskContainer() {
        return valueChangeTaskContainer;
    }

    /**
     * The node's base symbol with the value source type's overlay on top, so the source type can
     * be seen in the tree.
     */
    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.createCascadingSymbol(new Symbol[]{
                super.getSymbol(),
                valueSourceType.getOverlaySymbol()
        });
    }

    /**
     * Exports column texts, then the not-choosable hint only when some column is choosable. Then,
     * if exactly one column is marked as display name and holds UIText or UIName, it exports that
     * cell of every stored row. Each row's text is keyed by the node name and its primary key
     * value.
     */
    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject exportObject) {
        getColumnMetaData().fillTranslationExportObject(this, exportObject);

        if (hasChoosableColumn()) {
            exportObject.addText(this, TranslationTextType.TOOLTIP, notChoosableElementsHint);
        }

        // NO_SINGLE_MATCHING_COLUMN is returned when no column, or more than one, carries the
        // display-name feature.
        int displayIncludeColumn = getColumnMetaData().getColumnWithSpecialFeature(DataColumn.SpecialColumnFeature.DISPLAY_NAME);
        if (displayIncludeColumn != ColumnMetaData.NO_SINGLE_MATCHING_COLUMN) {
            ColumnMetaData dataColumnMetaData = getColumnMetaData();
            DataType dataColumnBaseDataType = dataColumnMetaData.getDataTypeBuilder(displayIncludeColumn).getBaseDataType();
            if (UIText.TYPE.equals(dataColumnBaseDataType) || UIName.TYPE.equals(dataColumnBaseDataType)) {
                for (ReadableRow row : valueRows) {
                    if (dataColumnBaseDataType.equals(UIText.TYPE)) {
                        exportObject.addText(
                                createTranslationHolder(row::getColumnData),
                                TranslationTextType.TEXT,
                                (UIText) row.getColumnData(displayIncludeColumn));
                    } else if (dataColumnBaseDataType.equals(UIName.TYPE)) {
                        exportObject.addName(
                                createTranslationHolder(row::getColumnData),
                                TranslationTextType.TEXT,
                                (UIName) row.getColumnData(displayIncludeColumn));
                    }
                }
            }
        }
    }

    /**
     * Reverses fillTranslationExportObject. Column texts and the hint are translated in place. For
     * a display-name column of type UIText or UIName, PROPERTY_VALUES is rebuilt row by row with
     * the translated text in that column and all other cells copied as they are.
     */
    @Override
    public void updateTranslations(IDEContext ideContext, IDETranslationImportObject importObject) {
        getColumnMetaData().updateTranslations(ideContext, this, "keyColumnMetaDataAsListForTable", importObject);

        if (hasChoosableColumn()) {
            importObject.translateText(this, TranslationTextType.TOOLTIP,
                    notChoosableElementsHint, PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT);
        }

        int displayIncludeColumn = getColumnMetaData().getColumnWithSpecialFeature(DataColumn.SpecialColumnFeature.DISPLAY_NAME);
        if (displayIncludeColumn != ColumnMetaData.NO_SINGLE_MATCHING_COLUMN) {
            ColumnMetaData dataColumnMetaData = getColumnMetaData();
            DataType dataColumnBaseDataType = dataColumnMetaData.getDataTypeBuilder(displayIncludeColumn).getBaseDataType();
            if (UIText.TYPE.equals(dataColumnBaseDataType) || UIName.TYPE.equals(dataColumnBaseDataType)) {
                // Built once outside the lambda so every translated row and the new table share
                // the same metadata.
                DataRowMetaData dataRowMetaData = getColumnMetaData().createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver());
                importObject.translateList(
                    this,
                    PROPERTY_VALUES,
                    (importObject1, row) -> {
                        // Translation keys are built from the row's primary key cell, so they
                        // agree with the ones written during export.
                        MutableInputDataRow translatedRow = new MutableInputDataRow(dataRowMetaData);
                        for (int colIdx = 0; colIdx < row.getMetaData().getColumnCount(); colIdx++) {
                            if (colIdx == displayIncludeColumn) {
                                if (dataColumnBaseDataType.equals(UIText.TYPE)) {
                                    translatedRow.set(colIdx, importObject1.getTranslatedText(
                                            createTranslationHolder(row::getData),
                                            TranslationTextType.TEXT,
                                            (UIText) row.getData(colIdx)));
                                } else if (dataColumnBaseDataType.equals(UIName.TYPE)) {
                                    translatedRow.set(colIdx, importObject1.getTranslatedName(
                                            createTranslationHolder(row::getData),
                                            TranslationTextType.TEXT,
                                            (UIName) row.getData(colIdx)));
                                }
                            } else {
                                translatedRow.set(colIdx, row.getData(colIdx));
                            }
                        }
                        return translatedRow;
                    }, () -> {
                        ScriptTable newTable = new ScriptTable();
                        newTable.setMetaData(dataRowMetaData);
                        return newTable;
                });
            }
        }
    }

    /**
     * Returns a TableDefinition view of this node that resolves its metadata and references
     * through ideContext on every call, so it follows later edits without being rebuilt.
     */
    public TableDefinition createTableDefinition(IDEContext ideContext) {
        return new TableDefinition() {
            @NotNull
            @Override
            public DashboardDataKey getTableKey() {
                return createDashboardDataKey();
            }

            @NotNull
            @Override
            public DataRowMetaData getDataRowMetaData() {
                return getColumnMetaData()
                        .createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver());
            }

            @NotNull
            @Override
            public ValueSourceType getColumnValueSourceType(int columnIndex) {
                return getColumnMetaData().getValueSourceConfiguration(columnIndex).getValueSource();
            }

            // Only valid for a column with a ScriptTable value source; the assertion checks it
            // when enabled, and the cast below fails otherwise. The column's configuration is
            // validated once here, and the provider then gives the referenced table's current
            // value only if that validation passed and the reference resolved, otherwise null.
            @Nullable
            @Override
            public TableProvider getReferenceTableProvider(int columnIndex) {
                ValueSourceConfiguration<?> vsc =  getColumnMetaData().getValueSourceConfiguration(columnIndex);
                assert vsc.getValueSource() == ValueSourceType.ScriptTable;
                ScriptTableValueSourceConfiguration configuration = (ScriptTableValueSourceConfiguration) vsc;
                ValidationResult vr = ValidationResult.createValid();
                vsc.validate(vr, ideContext.getExternalAccessManager().getNodeResolver());

                IDETableNode tableReference = configuration.getTableReference(ideContext.getExternalAccessManager().getNodeResolver());
                return new TableProvider() {
                    @Override
                    public void registerListener(DataProvider.DataProviderListener listener) {
                        // listeners are not supported here
                    }

                    @Override
                    public ListBasedTable<? extends Row> getEditableTable() {
                        return currentTable();
                    }

                    @Override
                    public DataRowMetaData getMetaData() {
                        return currentTable().getMetaData();
                    }

                    @Override
                    public void setTable(ListBasedTable table) {
                        throw new UnsupportedOperationException("snh - not implemented yet: setTable");
                    }

                    // Reads the referenced table again on each call, so it follows that table's
                    // edits.
                    private ScriptTable currentTable() {
                        if (tableReference != null && vr.getValidationState() == IDENodeValidationState.VALID) {
                            return tableReference.getValue(ideContext.getExternalAccessManager().getNodeResolver());
                        } else {
                            return null;
                        }
                    }
                };
            }

            @Nullable
            @Override
            public FICategoryHelper getFICategoryHelper(int columnIndex) {
                return getDeepFICategoryHelper(ideContext.getExternalAccessManager().getNodeResolver(), columnIndex);
            }

            // For a reference-table column the hint comes from the referenced table, NIL if it
            // cannot be resolved; any other column uses this node's hint.
            @NotNull
            @Override
            public UIText getNotChoosableElementsHint(int columnIndex) {
                ValueSourceConfiguration<?> vsc = getColumnMetaData().getValueSourceConfiguration(columnIndex);
                if (vsc.getValueSource() == ValueSourceType.ScriptTable) {
                    IDETableNode tableNode = ((ScriptTableValueSourceConfiguration) vsc).getTableReference(ideContext.getExternalAccessManager().getNodeResolver());
                    return tableNode != null ? tableNode.getNotChoosableElementsHint() : UIText.NIL;
                } else {
                    return IDETableNode.this.getNotChoosableElementsHint();
                }
            }

            @NotNull
            @Override
            public AdditionalColumnHeader getAdditionalColumnHeader() {
                return AdditionalColumnHeader.createEmpty();
            }
        };
    }

    /**
     * Null when no base table is chosen.
     */
    @Nullable
    public DashboardDataKey createBaseTableViewNodeKey() {
        return baseTableViewNode.isSet() ? baseTableViewNode.createDashboardDataKey() : null;
    }

    @NotNull
    public DashboardDataKey getTableNodeKey() {
        return createDashboardDataKey();
    }

    /**
     * Other nodes may paste this one both as a table reference and as a table view.
     */
    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility() {
        return EnumSet.of(PasteReferenceAction.NodeAccessType.TABLE_REFERENCE,
                PasteReferenceAction.NodeAccessType.TABLE_VIEW);
    }

    /**
     * Finds the FI category helper for a column by following reference tables. An FI column
     * returns its own configuration. A reference-table column recurses into the referenced table's
     * primary key column, so column 2 referencing table B whose primary key column is FI returns
     * B's configuration. Other sources, or an unresolved reference, give null.
     */
    @Nullable
    public FICategoryHelper getDeepFICategoryHelper(NodeResolver nodeResolver, int columnIndex) {
        ValueSourceConfiguration<?> vsc = getColumnMetaData().getValueSourceConfiguration(columnIndex);
        if (vsc instanceof FIValueSourceConfiguration) {
            return (FIValueSourceConfiguration) vsc;
        }
        if (vsc instanceof ScriptTableValueSourceConfiguration) {
            IDETableNode refTableNode = ((ScriptTableValueSourceConfiguration) vsc).getTableReference(nodeResolver);
            if (refTableNode == null) {
                return null;
            }
            return refTableNode.getDeepFICategoryHelper(nodeResolver,
                    refTableNode.getColumnMetaData().getPrimaryKeyColumn());
        }
        // only "FI" and reference tables can support FICategoryHelper here
        return null;
    }

    /**
     * Only the task container needs cleanup when this node is killed.
     */
    @Override
    protected void doKill(IDEContext ideContext) {
        valueChangeTaskContainer.kill(ideContext);
    }

    /**
     * Adds this node's errors to the parent's: global format on without a definition, a definition
     * that is a data structure not usable as a view, a selection or shown source type without a
     * base table, and a system variable type without a chosen system table.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        valueChangeTaskContainer.validate(validationResult);

        // The else branch below only runs when a definition is set, so getNode has a reference to
        // resolve.
        if (useGlobalColumnFormat.isTrue() && !globalColumnFormatNode.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Tabellendefinition!"));
        } else if (useGlobalColumnFormat.isTrue()) {
            TableDefinitionNode refNode = globalColumnFormatNode.getNode(externalAccessManager.getNodeResolver());
            if (refNode instanceof IDEDataStructureNode && !((IDEDataStructureNode) refNode).isViewSupported(externalAccessManager.getNodeResolver())) {
                validationResult.error(UIText.textDE("Das Element '%1' kann in diesem Kontext nicht verwendet werden!").param("%1", refNode.getName()).build());
            }
        }
        if ((TableValueSourceType.isSelectionSourceType(valueSourceType) ||
                TableValueSourceType.isShowSourceType(valueSourceType)) && !baseTableViewNode.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Tabelle!"));
        }
        if (valueSourceType == TableValueSourceType.SYSTEM_VARIABLE && systemTableType == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Systemvariable!"));
        }
    }

    /**
     * Writes every key the import constructor reads, including the literal debugEnabled key, so a
     * saved node loads back with the same settings.
     */
    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);

        properties.put(PROPERTY_DROP_VALUES_ON_SAVE, this.dropValuesOnSave);
        properties.put(PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT, this.notChoosableElementsHint);
        properties.put(PROPERTY_USE_GLOBAL_COLUMN_FORMAT, this.useGlobalColumnFormat);
        properties.put(PROPERTY_VALUE_SOURCE_TYPE, Text.valueOf(valueSourceType.name()));
        properties.put("debugEnabled", debugEnabled);

        globalColumnFormatNode.fillPropertiesMap(PROPERTY_GLOBAL_COLUM_FORMAT, properties);
        valueChangeTaskContainer.fillPropertiesMap(properties);
        baseTableViewNode.fillPropertiesMap(PROPERTY_BASE_TABLE_VIEW_NODE, properties);

        // When values are dropped on save an empty list is written in place of the rows; valueRows
        // itself is unchanged.
        if (this.dropValuesOnSave.isTrue()) {
            properties.put(PROPERTY_VALUES, ReadableDataList.valueOf(IList.of()));
        } else {
            properties.put(PROPERTY_VALUES, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(valueRows))));
        }

        // NIL stands for no system table, which the import constructor reads back as null.
        properties.put(PROPERTY_SYSTEM_TABLE, systemTableType != null ?
                Text.valueOf(systemTableType.name()) : Text.NIL);
    }


    /**
     * Installs new column metadata and moves the stored rows across to it. Columns are kept by
     * name: old columns A,B and new B,C keep B at new index 0 and leave C empty. Kept values are
     * converted to the new type; FI data model columns and values the source no longer supports
     * become NIL. Read-only source types get an empty table. The result is queued as the new
     * value, and the hint is cleared when no column is choosable.
     */
    @Override
    protected void setColumnMetaData(IDEContext ideContext, ColumnMetaData newMetaData) {
        NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
        ColumnMetaData oldMetaData = getColumnMetaData();
        // Read before doSetColumnMetaData, since a rebuild after it would use the new metadata on
        // the old rows.
        ScriptTable oldTable = getValue(nodeResolver);
        List<ColumnConfiguration> newColumnList = newMetaData.toColumnList();

        doSetColumnMetaData(newMetaData);
        boolean hasNoChoosableColumn = true;
        // Maps a kept column's name to its index in the new column list.
        Map<String, Integer> persistantColumns = new HashMap<>();
        for (int i = 0; i < newColumnList.size(); i++) {
            ColumnConfiguration newColumnConfig = newColumnList.get(i);
            Name newKey = newColumnConfig.getColumnName();
            if (oldMetaData.containsColumn(newKey)) {
                persistantColumns.put(newKey.stringValue(), i);
            }
            if (newColumnConfig.getHint() == DataColumn.SpecialColumnFeature.CHOOSABLE) {
                hasNoChoosableColumn = false;
            }
        }
        // The old metadata is killed only after the names have been compared, with the new
        // metadata passed in.
        oldMetaData.kill(ideContext, newMetaData);

        ScriptTable newTable = new ScriptTable();
        newTable.setMetaData(newMetaData.createDataRowMetaData(nodeResolver));
        if (!valueSourceType.isReadOnly()) {
            for (InputDataRow row : oldTable) {
                MutableInputDataRow newRow = new MutableInputDataRow(newTable.getMetaData());
                for (Map.Entry<String, Integer> entry : persistantColumns.entrySet()) {
                    ColumnConfiguration newColumnConfig = newColumnList.get(entry.getValue());
                    ValueSourceConfiguration valueSourceConfig = newColumnConfig.getValueSourceConfiguration();
                    DataType dataType = newColumnConfig.getDataTypeBuilder().getBaseDataType();
                    // Old values are looked up by column name, because their positions may have
                    // changed.
                    Data value = row.getData(entry.getKey());

                    if (valueSourceConfig != null) {
                        // FI data model values are always cleared here, even if the source would
                        // accept them.
                        if ((valueSourceConfig.getValueSource() == ValueSourceType.FI_DataModel) || !valueSourceConfig.isCurrentValueSupportedBySource(ideContext, value)) {
                            newRow.set(entry.getValue(), dataType.NIL());
                            continue;
                        }
                    }
                    // requireNonNull throws if the column has no base data type.
                    newRow.set(entry.getValue(), Objects.requireNonNull(dataType).convert(value));
                }
                newTable.add(newRow);
            }
            ValidationUtil.validateTable(newTable);
        }

        // Marks the queued value so nodeChanged does not drop the cache and fire a stale table
        // before it is applied.
        valueUpdatePending = true;
        ideContext.getActionHandler().executeAfterUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext, this, PROPERTY_VALUES, newTable));
        // The hint is only shown for choosable columns, so it is cleared when none remain.
        if (hasNoChoosableColumn && !notChoosableElementsHint.isNIL()) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                    PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT, UIText.NIL);
        }
    }

    TableSource getBaseTableViewNode(NodeResolver nodeResolver) {
        return baseTableViewNode.getNode(nodeResolver);
    }

    /**
     * Copies the stored rows into a new table by column position, so stored rows must follow the
     * current column order; stored rows with fewer cells leave the remaining cells unset.
     */
    private ScriptTable buildTable(NodeResolver nodeResolver) {
        DataRowMetaData dataRowMetaData = getColumnMetaData().createDataRowMetaData(nodeResolver);
        ScriptTable table = new ScriptTable();
        table.setMetaData(dataRowMetaData);
        for (ReadableRow row : valueRows) {
            MutableInputDataRow newRow = new MutableInputDataRow(dataRowMetaData);
            for (int i = 0; i < row.getColumnCount(); i++) {
                newRow.set(i, row.getColumnData(i));
            }
            table.add(newRow);
        }
        return table;
    }

    private Bool getDropValuesOnSave() {
        return this.dropValuesOnSave;
    }

    private void setDropValuesOnSave(Bool dropValuesOnSave) {
        this.dropValuesOnSave = dropValuesOnSave;
    }

    /**
     * Returns false if the flag is unchanged. Turning it off clears the chosen definition; turning
     * it on while no definition is chosen resets the columns to empty until one is picked. Both
     * follow-ups run in the current action.
     */
    private boolean applyUseGlobalColumnFormat(IDEContext ideContext, Bool useGlobalColumnFormat) {
        if (this.useGlobalColumnFormat.equals(useGlobalColumnFormat)) {
            return false;
        }
        this.useGlobalColumnFormat = useGlobalColumnFormat;
        if (useGlobalColumnFormat.isFalse() && globalColumnFormatNode.isSet()) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                    PROPERTY_GLOBAL_COLUM_FORMAT, null);
        } else if (useGlobalColumnFormat.isTrue() && !globalColumnFormatNode.isSet()) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                    "keyColumnMetaDataForTable", new ColumnMetaData());
        }
        return true;
    }

    /**
     * Rebuilds the table with the current metadata, reading each input cell by position. A cell
     * whose column has a value source and matches removeCondition becomes NIL; every other cell is
     * converted to the column's type. For example a row whose column 1 value fails the check gets
     * NIL there. It returns null when no cell was cleared, so callers can skip the update.
     */
    @Nullable
    private ScriptTable filterTable(
            NodeResolver nodeResolver,
            ScriptTable table,
            BiPredicate<ValueSourceConfiguration<?>, Data<?>> removeCondition) {
        List<ColumnConfiguration> columnList = getColumnMetaData().toColumnList();
        ScriptTable newValue = new ScriptTable();
        newValue.setMetaData(getColumnMetaData().createDataRowMetaData(nodeResolver));
        boolean applied = false;
        for (InputDataRow row : table) {
            MutableInputDataRow newRow = new MutableInputDataRow(newValue.getMetaData());
            for (int i = 0; i < columnList.size(); i++) {
                ColumnConfiguration columnConfiguration = columnList.get(i);
                ValueSourceConfiguration valueSourceConfiguration = columnConfiguration.getValueSourceConfiguration();
                DataType dataType = columnConfiguration.getDataTypeBuilder().getBaseDataType();
                Data currentValue = row.getData(i);
                // A column without a value source configuration has nothing to check, so its
                // value is kept.
                if (valueSourceConfiguration != null && removeCondition.test(valueSourceConfiguration, currentValue)) {
                    newRow.set(i, dataType.NIL());
                    applied = true;
                } else {
                    newRow.set(i, Objects.requireNonNull(dataType).convert(currentValue));
                }
            }
            newValue.add(newRow);
        }
        // Validated only when a cell was actually cleared, because only then is the table
        // returned.
        if (applied) {
            ValidationUtil.validateTable(newValue);
            return newValue;
        } else {
            return null;
        }
    }

    private TableDefinitionNode getGlobalColumnFormatNode(NodeResolver nodeResolver) {
        return globalColumnFormatNode.getNode(nodeResolver);
    }

    /**
     * Returns false when the reference already points to newValue. Otherwise the reference is
     * moved, and while the global format is on, the definition's columns are deep-copied into this
     * node; a null definition gives empty columns.
     */
    private boolean setGlobalColumnFormat(IDEContext ideContext, TableDefinitionNode newValue) {
        if (globalColumnFormatNode.pointsToNode(newValue)) {
            return false;
        }
        globalColumnFormatNode.setNewNode(newValue, ideContext.getExternalAccessManager().getNodeResolver(), this);
        if (!useGlobalColumnFormat.isTrue()) {
            return true;
        }
        ColumnMetaData newColumnMetaData = newValue == null
                ? new ColumnMetaData() :
                newValue.getColumnMetaData().createDeepCopy(this,
                        ideContext.getExternalAccessManager().getNodeResolver());
        PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                "keyColumnMetaDataForTable", newColumnMetaData);
        return true;
    }

    /**
     * Util.equals compares the hints, so setting an equal hint reports no change.
     */
    private boolean setNotChoosableElementsHint(UIText notChoosableElementsHint) {
        if (Util.equals(this.notChoosableElementsHint, notChoosableElementsHint)) {
            return false;
        }
        this.notChoosableElementsHint = notChoosableElementsHint;
        return true;
    }

    /**
     * Stores the new type before rebuilding the generated columns, so buildColumnMetaData sees it.
     * Then it clears settings the old type used that the new one does not: leaving the selected
     * types for a non-selected type drops the base table, shown types drop it only when switching
     * to Input, leaving Input turns off and clears the global definition, and leaving
     * SYSTEM_VARIABLE clears the system table.
     */
    private boolean setTableValueSourceType(IDEContext ideContext, TableValueSourceType newType) {
        if (this.valueSourceType == newType) {
            return false;
        }
        TableValueSourceType oldType = valueSourceType;
        valueSourceType = newType;

        refreshColumnMetaData(ideContext);
        switch (oldType) {
            case SelectedCells:
            case SelectedColumns:
            case SelectedRows:
                // Switching among the three selected types keeps the base table, because all of
                // them use it.
                if (newType == TableValueSourceType.SelectedCells) {
                    break;
                }
                if (newType == TableValueSourceType.SelectedColumns) {
                    break;
                }
                if (newType == TableValueSourceType.SelectedRows) {
                    break;
                }
                if (baseTableViewNode.isSet()) {
                    PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                            PROPERTY_BASE_TABLE_VIEW_NODE, null);
                }
                break;
            case ShownRows:
            case ShownColumns:
                if (baseTableViewNode.isSet() && newType == TableValueSourceType.Input) {
                    PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                            PROPERTY_BASE_TABLE_VIEW_NODE, null);
                }
                break;
            case Input:
                if (useGlobalColumnFormat.isTrue()) {
                    PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_USE_GLOBAL_COLUMN_FORMAT, Bool.FALSE);
                }
                if (globalColumnFormatNode.isSet()) {
                    PropertyChangeAction.executeWithCurrentAction(ideContext, this,
                            PROPERTY_GLOBAL_COLUM_FORMAT, null);
                }
                break;
            // Braces only scope this case; the system table is cleared whatever the new type is.
            case SYSTEM_VARIABLE: {
                PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_SYSTEM_TABLE, null);
                break;
            }
        }
        return true;
    }

    /**
     * Replaces the column metadata with freshly generated columns in the current action; for Input
     * this gives empty metadata.
     */
    private void refreshColumnMetaData(IDEContext ideContext) {
        PropertyChangeAction.executeWithCurrentAction(
                ideContext,
                this,
                "keyColumnMetaDataForTable",
                buildColumnMetaData(ideContext.getExternalAccessManager().getNodeResolver()));
    }

    /**
     * Builds the fixed columns for each value source type: RowIndex and/or ColumnIndex (Int32)
     * plus Focused (Bool). Row types then add a Row_ column for each primary key of the base
     * table's primary table, and column types add Column_ columns from a pivot table's column
     * table. For example SelectedRows over a primary table keyed by Id gives RowIndex, Focused,
     * Row_Id. Input and other types give empty metadata.
     */
    private ColumnMetaData buildColumnMetaData(NodeResolver nodeResolver) {
        ColumnMetaData newMetaData = new ColumnMetaData();
        boolean isRowRef = false;
        boolean isColumnRef = false;
        if (valueSourceType == TableValueSourceType.SelectedRows) {
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("RowIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("Focused"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            isRowRef = true;
        } else if (valueSourceType == TableValueSourceType.SelectedColumns) {
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("ColumnIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("Focused"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            isColumnRef = true;
        } else if (valueSourceType == TableValueSourceType.SelectedCells) {
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("RowIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("ColumnIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("Focused"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            isRowRef = true;
            isColumnRef = true;
        } else if (valueSourceType == TableValueSourceType.ShownRows) {
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("RowIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("Focused"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            isRowRef = true;
        } else if (valueSourceType == TableValueSourceType.ShownColumns) {
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("ColumnIndex"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                    .setOwner(this)
                    .setColumnIdentifier(Identifier.valueOf("Focused"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))
                    .setNodeResolver(nodeResolver)
                    .build());
            isColumnRef = true;
        } else if (valueSourceType == TableValueSourceType.SYSTEM_VARIABLE && systemTableType != null) {
            // The system table's own metadata replaces the empty one; with no system table chosen
            // the result stays empty.
            newMetaData = new ColumnMetaData(this, systemTableType.getMetaData());
        }

        TableSource tableSource;
        // tableSource is assigned inside the condition, so the base table is only resolved when
        // row key columns are needed.
        if (isRowRef && (tableSource = baseTableViewNode.getNode(nodeResolver)) != null) {
            // The primary table is cast to IDETableNode, so a different kind of table here would
            // throw.
            IDETableNode primaryTable = (IDETableNode) tableSource.getPrimaryTable(nodeResolver);
            if (primaryTable != null) {
                for (ColumnConfiguration column : primaryTable.getColumnMetaData().getColumnList()) {
                    if (column.isPrimaryKeyColumn().isTrue()) {
                        newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                                .setOwner(this)
                                .setColumnName(Name.valueOf("Row_" + column.getColumnName().stringValue()))
                                .setDataTypeBuilder(column.getDataTypeBuilder())
                                .setNodeResolver(nodeResolver)
                                .build());
                    }
                }
            }
        }
        // Only a pivot table has a separate column table, so other base tables add no Column_
        // columns.
        if (isColumnRef && (tableSource = baseTableViewNode.getNode(nodeResolver)) instanceof PivotTableNode) {
            IDETableNode columnTable = ((PivotTableNode) tableSource).getColumnTableNode(nodeResolver);
            if (columnTable != null) {
                for (ColumnConfiguration column : columnTable.getColumnMetaData().getColumnList()) {
                    if (column.isPrimaryKeyColumn().isTrue()) {
                        newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                                .setOwner(this)
                                .setColumnName(Name.valueOf("Column_" + column.getColumnName().stringValue()))
                                .setDataTypeBuilder(column.getDataTypeBuilder())
                                .setNodeResolver(nodeResolver)
                                .build());
                    }
                }
            }
        }
        return newMetaData;
    }

    /**
     * Identity comparison suffices for the enum; a new value regenerates the columns from the
     * system table's metadata.
     */
    private boolean setSystemTableType(IDEContext ideContext, SystemTableType newType) {
        if (newType == systemTableType) return false;
        systemTableType = newType;
        refreshColumnMetaData(ideContext);
        return true;
    }

    private boolean hasChoosableColumn() {
        for (ColumnConfiguration columnConfiguration : getColumnMetaData().getColumnList()) {
            if (columnConfiguration.getHint() == DataColumn.SpecialColumnFeature.CHOOSABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the translation key from the node name and the formatted primary key cell that
     * listFunction returns; for example node Countries with key 7 gives Countries:7. The
     * formatting uses the current data format context.
     */
    @NotNull
    private DefaultTranslationInformationHolder createTranslationHolder(Function<Integer, Data<?>> listFunction) {
        String primaryKey = listFunction
                .apply(getColumnMetaData().getPrimaryKeyColumn())
                .format(BaseLocaleManager.getDataFormatContext())
                .stringValue();
        return new DefaultTranslationInformationHolder(this, getName().stringValue() + ":" + primaryKey);
    }

    /**
     * Value operation for the table contents; unlike the others it implements
     * PropertyChangeOperation directly.
     */
    private static class TableValuesOperation implements PropertyChangeOperation<IDETableNode, ScriptTable> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUES;
        }

        @Override
        public ScriptTable getValue(IDEContext ideContext, IDETableNode owningNode) {
            // A system variable table with a chosen type reads its rows from the system variable
            // information, not from the stored rows.
            if (owningNode.getTableValueSourceType() == TableValueSourceType.SYSTEM_VARIABLE
                    && owningNode.getSystemTableType() != null) {
                return owningNode.getSystemTableType()
                        .getSystemVariableValue(ideContext.getSystemVariableInformation());
            } else {
                return owningNode.getValue(ideContext.getExternalAccessManager().getNodeResolver());
            }
        }

        @Override
        public boolean setValue(IDEContext ideContext, IDETableNode owningNode, ScriptTable newValue) {
            // The old value is read first because setValue replaces the cached table. The change
            // is always reported, even for an identical table.
            ScriptTable oldValue = getValue(ideContext, owningNode);
            owningNode.setValue(newValue);
            owningNode.firePropertyChangeEvent(ideContext, getPropertyName(), oldValue, newValue);
            return true;
        }
    }

    /**
     * Sets whether stored rows are left out when the node is saved.
     */
    private static class DropValuesOnSaveOperation extends AbstractPropertyChangeOperation<IDETableNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_DROP_VALUES_ON_SAVE;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, Bool oldValue, Bool newValue) {
            owningNode.setDropValuesOnSave(newValue);
            return oldValue != newValue;
        }

        @Override
        public Bool getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.getDropValuesOnSave();
        }
    }

    /**
     * Delegates to applyUseGlobalColumnFormat, which also clears or resets the related settings.
     */
    private static class UseGlobalColumnFormatOperation extends AbstractPropertyChangeOperation<IDETableNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_USE_GLOBAL_COLUMN_FORMAT;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, Bool oldValue, Bool newValue) {
            return owningNode.applyUseGlobalColumnFormat(ideContext, newValue);
        }

        @Override
        public Bool getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.isUseGlobalColumnFormat();
        }
    }

    /**
     * Reads and sets the shared table definition reference; setGlobalColumnFormat copies its
     * columns when the global format is on.
     */
    private static class GlobalColumnFormatOperation
            extends AbstractPropertyChangeOperation<IDETableNode, TableDefinitionNode> {
        @Override
        public String getPropertyName() {
            return PROPERTY_GLOBAL_COLUM_FORMAT;
        }

        @Override
        public TableDefinitionNode getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.getGlobalColumnFormatNode(ideContext.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, TableDefinitionNode oldValue,
                                     TableDefinitionNode newValue) {
            return owningNode.setGlobalColumnFormat(ideContext, newValue);
        }
    }

    /**
     * Reads and sets the not-choosable hint; an equal hint reports no change.
     */
    private static class NotChoosableElementsHintOperation
            extends AbstractPropertyChangeOperation<IDETableNode, UIText> {
        @Override
        public String getPropertyName() {
            return PROPERTY_NOT_CHOOSABLE_ELEMENTS_HINT;
        }

        @Override
        public UIText getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.getNotChoosableElementsHint();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode,
                                     UIText oldValue, UIText newValue) {
            return owningNode.setNotChoosableElementsHint(newValue);
        }
    }

    /**
     * Changing the source type rebuilds the generated columns and clears settings the old type
     * used.
     */
    private static class TableValueSourceTypeOperation
            extends AbstractPropertyChangeOperation<IDETableNode, TableValueSourceType> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_SOURCE_TYPE;
        }

        @Override
        public TableValueSourceType getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.valueSourceType;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, TableValueSourceType oldValue,
                                     TableValueSourceType newValue) {
            return owningNode.setTableValueSourceType(ideContext, newValue);
        }
    }

    /**
     * Retargets the base table and always regenerates the columns, even when it is unchanged; only
     * a different node is reported as a change.
     */
    private static class BaseTableViewNodeOperation
            extends AbstractPropertyChangeOperation<IDETableNode, TableSource> {
        @Override
        public String getPropertyName() {
            return PROPERTY_BASE_TABLE_VIEW_NODE;
        }

        @Override
        public TableSource getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.baseTableViewNode.getNode(ideContext.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, TableSource oldValue,
                                     TableSource newValue) {
            owningNode.baseTableViewNode.setNewNode(newValue, ideContext.getExternalAccessManager().getNodeResolver(), owningNode);
            owningNode.refreshColumnMetaData(ideContext);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Reads and sets the chosen system table; a new value regenerates the columns from that
     * table's metadata.
     */
    private static class SystemTableTypeOperation
            extends AbstractPropertyChangeOperation<IDETableNode, SystemTableType> {
        @Override
        public String getPropertyName() {
            return PROPERTY_SYSTEM_TABLE;
        }

        @Override
        public SystemTableType getValue(IDEContext ideContext, IDETableNode owningNode) {
            return owningNode.getSystemTableType();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDETableNode owningNode, SystemTableType oldValue,
                                     SystemTableType newValue) {
            return owningNode.setSystemTableType(ideContext, newValue);
        }
    }
}
