/*
 * Configures a value source whose allowed values are the primary-key entries of one script table.
 * The table is held as a single node reference owned by an IDE node. The reference starts empty or
 * is restored from a property map under a prefix, and doFillProperties writes it back under that
 * same prefixed key, so restoring and persisting use one key format. Validation, value checks and
 * the data-type lookup all need the table to have exactly one primary-key column. Kill and
 * key-change notifications come back as ObjectModifier callbacks that clear or rekey the reference
 * on the object they are handed.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptTableValueSourceConfiguration
        extends AbstractValueSourceConfiguration<Map<String, Data>>
        implements NodeDependentProperty<ScriptTableValueSourceConfiguration> {
    /**
     * Suffix added after a caller-supplied prefix and a dot to form the property-map key of the
     * table reference; it is also the single name getProperties reports.
     */
    public static final String PROP_TABLE_REFERENCE = "propTableReference";

    /**
     * Prefix used both when writing the persistent map and when fromPersistent reads it back, so
     * the stored key is persistenPropertyName.propTableReference; changing it stops maps already
     * written from being read.
     */
    private static final String PERSISTENT_PROPERTY_NAME = "persistenPropertyName";

    /**
     * Node that owns this configuration; it is passed as the listener whenever the reference is
     * set or restored, so it must also implement IDENodeListener.
     */
    private final AbstractIDENode owner;

    private final NodeReference<IDETableNode> tableReference;

    /**
     * The intersection bound makes the compiler guarantee the owner is also a listener, which the
     * later cast in setTableReference relies on.
     */
    public <T extends AbstractIDENode & IDENodeListener> ScriptTableValueSourceConfiguration(T owner) {
        super(ValueSourceType.ScriptTable);
        this.owner = owner;
        tableReference = new NodeReference<>(owner);
    }

    /**
     * Restores the reference from propertyMap at key prefix.propTableReference; unlike the other
     * constructor, the listener cast is only checked at run time and throws ClassCastException for
     * an owner that is not an IDENodeListener.
     */
    public ScriptTableValueSourceConfiguration(ImportHandler importHandler, Map<String, Data> propertyMap,
            String prefix, AbstractIDENode owner) {
        super(ValueSourceType.ScriptTable);
        this.owner = owner;
        tableReference = new NodeReference<>(owner);
        tableReference.initByUUID(importHandler, propertyMap,
                prefix + "." + PROP_TABLE_REFERENCE, (IDENodeListener) owner);
    }


    public @Nullable IDETableNode getTableReference(NodeResolver resolver) {
        return tableReference.getNode(resolver);
    }

    /**
     * Returns false without touching the reference when it already points at table; otherwise
     * returns whatever setNewNode reports, registering the owner as listener on the new target.
     */
    public boolean setTableReference(IDEContext ideContext, IDETableNode table) {
        if (tableReference.pointsToNode(table)) {
            return false;
        }

        return tableReference.setNewNode(table, ideContext.getExternalAccessManager().getNodeResolver(), (IDENodeListener) owner);
    }

    public boolean pointsToTable(IDENode table) { return tableReference.pointsToNode(table); }

    public DashboardDataKey getTableReferenceKey() {
        return tableReference.createDashboardDataKey();
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        // An unset reference and one that no longer resolves are treated the same and give the
        // missing-table error; only a resolved table is checked for its key column.
        IDETableNode tableNode = tableReference.isSet() ? tableReference.getNode(nodeResolver) : null;
        if (tableNode == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Referenztabelle!"));
        } else if (!hasSinglePrimaryKey(tableNode, nodeResolver)) {
            validationResult.error(UIText.DE("Die Basistabelle muss genau einen Primärschlüssel enthalten!"));
        }
    }

    @Nullable
    @Override
    public FICategory getFICategory() {
        return null;
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn dataColumn) {
        return null;
    }

    @Override
    public void kill(IDEContext ideContext) {
        tableReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public @NotNull ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Hands out fromPersistent so the ComplexProperty framework can rebuild an instance from
        // the map returned by getPersistentRepresentation.
        return ScriptTableValueSourceConfiguration::fromPersistent;
    }

    @Override
    public Map<String, Data> getPersistentRepresentation() {
        // A fresh map on every call, so the caller owns it; it is filled under
        // PERSISTENT_PROPERTY_NAME, the same prefix fromPersistent reads.
        Map<String, Data> persistentProperties = new HashMap<>();
        doFillProperties(PERSISTENT_PROPERTY_NAME, persistentProperties);
        return persistentProperties;
    }

    @Override
    public @NotNull ComplexProperty.ObjectModifier<ScriptTableValueSourceConfiguration> nodeChanged(@NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {
        // nothing to do
        return ComplexProperty.ObjectModifier.noOp();
    }

    @Override
    public @NotNull ComplexProperty.ObjectModifier<ScriptTableValueSourceConfiguration> nodeKilled(@NotNull IDENodeKillContext context) {
        // Only a kill of the table this reference points at yields a modifier; the method
        // reference clears the reference on whatever instance the framework passes in.
        if (tableReference.pointsToNode(context.getDashboardDataKey())) {
            return ScriptTableValueSourceConfiguration::clearTableReference;
        }
        return ComplexProperty.ObjectModifier.noOp();
    }

    @Override
    public @NotNull ComplexProperty.ObjectModifier<ScriptTableValueSourceConfiguration> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        if (tableReference.pointsToNode(context.getOldNodeKey())) {
            // The modifier captures the key-change context and updates the key on objectToModify,
            // so the rewrite lands on the instance the framework applies it to.
            return (ideContext, objectToModify) -> {
                objectToModify.tableReference.updateNodeKey(ideContext.getExternalAccessManager().getNodeResolver(), context);
                return objectToModify;
            };
        }
        return ComplexProperty.ObjectModifier.noOp();
    }

    @Override
    public List<String> getProperties() {
        return Collections.singletonList(PROP_TABLE_REFERENCE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ScriptTableValueSourceConfiguration that = (ScriptTableValueSourceConfiguration) o;
        // Besides the superclass state, two configurations are equal when their references point
        // at the same node, as judged by pointsToNode.
        return tableReference.pointsToNode(that.tableReference);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + tableReference.hashCode();
    }

    /**
     * Returns the builder for the single primary-key column in the table's column metadata, or
     * null when the table is null or findPrimaryKeyColumn reports none or several keys.
     */
    @Nullable
    public static DataTypeBuilder getPrimaryKeyColumnDataType(IDETableNode keyTableWrapper) {
        if (keyTableWrapper == null) {
            return null;
        }
        int primaryKeyColumn = findPrimaryKeyColumn(keyTableWrapper.getColumnMetaData());

        return primaryKeyColumn < 0 ? null : keyTableWrapper.getColumnMetaData().getDataTypeBuilder(primaryKeyColumn);
    }

    @Override
    public boolean isCurrentValueSupportedBySource(DataProvider dataProvider, Data currentValue) {
        // The table for the referenced key is cast to ScriptTable, so the provider must return
        // that type for this key.
        ScriptTable table = (ScriptTable) dataProvider.getTable(tableReference.createDashboardDataKey());

        return containsValue(table, currentValue);
    }

    @Override
    public boolean isCurrentValueSupportedBySource(IDEContext ideContext, Data currentValue) {
        NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
        IDETableNode keyTable = tableReference.getNode(nodeResolver);
        // When the reference does not resolve the answer is false, even for a NIL value that
        // containsValue would accept.
        if (keyTable != null) {
            ScriptTable table = keyTable.getValue(nodeResolver);
            return containsValue(table, currentValue);
        } else {
            return false;
        }
    }

    @Override
    protected void doFillProperties(String prefix, Map<String, Data> propertyMap) {
        tableReference.fillPropertiesMap(prefix + "." + PROP_TABLE_REFERENCE, propertyMap);
    }

    /**
     * Uses ScriptTableUtil's key search on the table's value rather than the metadata-based
     * findPrimaryKeyColumn, so the codes -2 and -1 come from that utility.
     */
    private boolean hasSinglePrimaryKey(@NotNull IDETableNode tableRef, NodeResolver resolver) {
        ScriptTable table = tableRef.getValue(resolver);
        int keyColumn = ScriptTableUtil.getPrimaryKeyColumn(table);

        // -2: no primary key, -1: more than one primary key
        return keyColumn != -2 && keyColumn != -1;
    }

    /**
     * Shared body of the modifier returned by nodeKilled; it changes and returns the same object.
     */
    private static ScriptTableValueSourceConfiguration clearTableReference(IDEContext ideContext, ScriptTableValueSourceConfiguration objectToModify) {
        objectToModify.tableReference.clear(ideContext.getExternalAccessManager().getNodeResolver());
        return objectToModify;
    }

    private static ScriptTableValueSourceConfiguration fromPersistent(IDEContext ideContext, IDENode nodeToBelongTo, Map<String, Data> persistent) {
        // The partial import handler is rooted at the project root node and is closed by
        // try-with-resources once the constructor has resolved the stored UUID, so it does not
        // outlive construction.
        try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
                ideContext.getExternalAccessManager().getNodeResolver())) {
            return new ScriptTableValueSourceConfiguration(importHandler, persistent, PERSISTENT_PROPERTY_NAME, (AbstractIDENode) nodeToBelongTo);
        }
    }

    private boolean containsValue(ScriptTable table, Data value) {
        // A NIL value counts as supported without looking at the table.
        if (value.isNIL()) {
            return true;
        }
        int pkColumn = ScriptTableUtil.getPrimaryKeyColumn(table);
        // Any negative code, whether for no key or for several keys, means no value can match.
        if (pkColumn < 0) {
            return false;
        }
        // Scans every row and compares its key cell with equals; for example a value 7 matches
        // only if some row holds Data equal to 7 in the key column, otherwise the result is false,
        // which includes an empty table.
        return ((List<Row>) (List) table.getRowList()).stream().anyMatch(r -> r.getColumnData(pkColumn).equals(value));
    }

    private static int findPrimaryKeyColumn(ColumnMetaData metaData) {
        // -1 means both not found yet and more than one; with keys flagged on columns 1 and 3,
        // keyColumn becomes 1 and the second hit returns -1 at once, while a single flag on column
        // 2 returns 2.
        int keyColumn = -1;

        List<ColumnConfiguration> columnConfigurations = metaData.getColumnList();
        for (int column = 0; column < columnConfigurations.size(); column++) {
            if (columnConfigurations.get(column).isPrimaryKeyColumn().isTrue()) {
                if (keyColumn >= 0) {
                    return -1;
                }
                keyColumn = column;
            }
        }
        return keyColumn;
    }
}
