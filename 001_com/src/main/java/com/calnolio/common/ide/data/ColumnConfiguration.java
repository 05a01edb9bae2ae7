/*
 * Holds the settings of one table column (identifier, display name, data type builder, optional
 * special-feature hint, primary-key flag and value source) and turns them into a DataColumn on
 * demand. The built DataColumn is cached in a transient field. Every setter or node event that
 * changes what the column would look like clears that cache, so the next createDataColumn call
 * rebuilds it. Settings round-trip through a String-to-Data map via fillProperties and the import
 * constructor, keyed by the PROPERTY_ constants. Node events (kill, key change, change) are
 * answered with deferred ObjectModifiers that combine a data-type part with a value-source part,
 * and a nested builder assembles instances while filling name and identifier from each other.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.InputValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.translation.DefaultTranslationInformationHolder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as a map-persisted complex property, as a property that reacts to changes of other nodes,
 * and as the owner of a data type builder.
 */
public class ColumnConfiguration implements ComplexProperty<Map<String, Data>>, NodeDependentProperty<ColumnConfiguration>, DataTypeBuilder.DataTypeOwner {

    /**
     * Nodes whose changes this property must hear about: those the value source depends on, plus
     * user-defined data type nodes, whose edits clear the cached column in nodeChanged.
     */
    public static final NodeClassSet DEPENDENT_NODE_CLASSES = NodeClassSet.of(ValueSourceConfiguration.DEPENDENT_NODE_CLASSES, UserDefinedDataIDENode.class);

    /**
     * Map keys used by fillProperties and the import constructor; the data type and value source
     * keys are handed to those objects, which store their own part of the state under that key.
     */
    private static final String PROPERTY_DATA_TYPE = "dataType";
    private static final String PROPERTY_VALUE_SOURCE_CONFIGURATION = "valueSourceConfiguration";
    private static final String PROPERTY_HINT = "hint";
    private static final String PROPERTY_PRIMARY_KEY_COLUMN = "isPrimaryKeyColumn";
    public static final String PROPERTY_COLUMN_IDENTIFIER = "columnIdentifier";
    public static final String PROPERTY_COLUMN_NAME = "columnName";

    /**
     * Owning node; null for instances made by the name-only and identifier-only constructors or by
     * a builder with no owner set.
     */
    private final AbstractIDENode node;
    private Identifier columnIdentifier;
    private Name columnName;
    /**
     * Replaced wholesale by setDataTypeSource and setValueSourceConfiguration, never mutated in
     * place here.
     */
    @NotNull
    private DataTypeBuilder dataTypeBuilder;
    private DataColumn.SpecialColumnFeature hint;
    private Bool primaryKeyColumn;
    private ValueSourceConfiguration<?> valueSourceConfiguration;
    /**
     * Lazily built result of createDataColumn, where null means stale or not yet built; transient
     * and left out of equals, so it never counts as persistent state.
     */
    private transient DataColumn dataColumn;

    /**
     * Defaults to an input value source.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(@Nullable T node, DataColumn dataColumn) {
        this(node, dataColumn, new InputValueSourceConfiguration());
    }

    /**
     * Both name and identifier come from the DataColumn's column name, the identifier by
     * converting that name; the data type is a static builder for the column's base type, and hint
     * and primary-key flag are copied over.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(T node, DataColumn dataColumn, ValueSourceConfiguration valueSourceConfiguration) {
        this(node, Identifier.TYPE.convert(Name.valueOf(dataColumn.getColumnName())), Name.valueOf(dataColumn.getColumnName()), StaticDataTypeBuilder.getStaticDataTypeBuilder(dataColumn.getDataType().getBaseDataType()), dataColumn.getSpecialColumnFeature(), Bool.valueOf(dataColumn.isPrimaryKey()), valueSourceConfiguration);
    }

    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(@NotNull T node, Identifier identifier, DataTypeBuilder dataTypeBuilder, NodeResolver nodeResolver) {
        this(node, identifier, Name.TYPE.convert(identifier), dataTypeBuilder, nodeResolver);
    }

    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(@NotNull T node, Name columnName, DataTypeBuilder dataTypeBuilder, NodeResolver nodeResolver) {
        this(node, Identifier.TYPE.convert(columnName), columnName, dataTypeBuilder, nodeResolver);
    }

    /**
     * The given data type builder is copied for this owner, so the caller's instance is not stored
     * here; the hint starts empty and the column is not a primary key.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(@NotNull T node, Identifier columnIdentifier, Name columnName, DataTypeBuilder dataTypeBuilder, NodeResolver nodeResolver) {
        this(node, columnIdentifier, columnName, dataTypeBuilder.createCopy(node, nodeResolver, true), null, Bool.FALSE, new InputValueSourceConfiguration());
    }

    /**
     * No owner and no copy: the passed data type builder is stored as is.
     */
    public ColumnConfiguration(Name columnName, DataTypeBuilder dataTypeBuilder) {
        this(null, Identifier.TYPE.convert(columnName), columnName, dataTypeBuilder, null, Bool.FALSE, new InputValueSourceConfiguration());
    }

    public ColumnConfiguration(Identifier identifier, DataTypeBuilder dataTypeBuilder) {
        this(null, identifier, Name.TYPE.convert(identifier), dataTypeBuilder, null, Bool.FALSE, new InputValueSourceConfiguration());
    }

    /**
     * Rebuilds an instance from a map written by fillProperties. The hint is stored as the enum
     * constant's name, with Text.NIL meaning no hint; a name matching no constant makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration(ImportHandler importHandler, T node, Map<String, Data> dataMap) {
        this.node = node;
        columnIdentifier = (Identifier) dataMap.get(PROPERTY_COLUMN_IDENTIFIER);
        columnName = (Name) dataMap.get(PROPERTY_COLUMN_NAME);
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, node, PROPERTY_DATA_TYPE, dataMap);
        Text encodedHint = (Text) dataMap.get(PROPERTY_HINT);
        hint = !encodedHint.isNIL() ? DataColumn.SpecialColumnFeature.valueOf(encodedHint.stringValue()) : null;
        primaryKeyColumn = (Bool) dataMap.get(PROPERTY_PRIMARY_KEY_COLUMN);
        valueSourceConfiguration = ValueSourceConfiguration.create(importHandler, node, dataMap, PROPERTY_VALUE_SOURCE_CONFIGURATION);
    }

    /**
     * Every other non-import constructor and the builder end here; arguments are stored without
     * copying or checking.
     */
    private ColumnConfiguration(AbstractIDENode node, Identifier columnIdentifier, Name columnName, @NotNull DataTypeBuilder dataTypeBuilder, @Nullable DataColumn.SpecialColumnFeature hint, Bool primaryKeyColumn, ValueSourceConfiguration valueSourceConfiguration) {
        this.columnIdentifier = columnIdentifier;
        this.node = node;
        this.columnName = columnName;
        this.dataTypeBuilder = dataTypeBuilder;
        this.hint = hint;
        this.primaryKeyColumn = primaryKeyColumn;
        this.valueSourceConfiguration = valueSourceConfiguration;
    }

    /**
     * The identifier is set before the name, so the builder first derives a name from the
     * identifier and then overwrites it with the column's own name.
     */
    public static <T extends AbstractIDENode & IDENodeListener> ColumnConfigurationBuilder<T> createBuilder(DataColumn dataColumn) {
        ColumnConfigurationBuilder<T> builder = createBuilder();
        builder.setColumnIdentifier(dataColumn.getIdentifier());
        builder.setColumnName(dataColumn.getName());
        builder.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(dataColumn.getDataType().getBaseDataType()));
        builder.setIsPrimaryKeyColumn(Bool.valueOf(dataColumn.isPrimaryKey()));
        builder.setHint(dataColumn.getSpecialColumnFeature());
        return builder;
    }

    public static <T extends AbstractIDENode & IDENodeListener> ColumnConfigurationBuilder<T> createBuilder() {
        return new ColumnConfigurationBuilder<>();
    }

    /**
     * Writes all six settings; a null hint becomes Text.NIL, which the import constructor reads
     * back as null.
     */
    public void fillProperties(Map<String, Data> dataMap) {
        dataMap.put(PROPERTY_COLUMN_IDENTIFIER, columnIdentifier);
        dataMap.put(PROPERTY_COLUMN_NAME, columnName);
        dataTypeBuilder.fillProperties(PROPERTY_DATA_TYPE, dataMap);
        dataMap.put(PROPERTY_HINT, hint != null ? Text.valueOf(hint.name()) : Text.NIL);
        dataMap.put(PROPERTY_PRIMARY_KEY_COLUMN, primaryKeyColumn);
        valueSourceConfiguration.fillProperties(PROPERTY_VALUE_SOURCE_CONFIGURATION, dataMap);
    }

    public Identifier getColumnIdentifier() {
        return columnIdentifier;
    }

    /**
     * Only a real change clears the cached column; setting an equal identifier keeps the cache.
     */
    public void setColumnIdentifier(Identifier columnIdentifier) {
        if (!Util.equals(this.columnIdentifier, columnIdentifier)) {
            this.columnIdentifier = columnIdentifier;
            dataColumn = null;
        }
    }

    public Name getColumnName() {
        return columnName;
    }

    /**
     * Same rule as the identifier: an equal name leaves the cached column in place.
     */
    public void setColumnName(Name columnName) {
        if (!Util.equals(this.columnName, columnName)) {
            this.columnName = columnName;
            dataColumn = null;
        }
    }

    @Override
    public String toString() {
        // Requires a non-null column name.
        return columnName.encode();
    }

    @Override
    @NotNull
    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    @Override
    public void setDataTypeSource(IDEContext context, @NotNull Object dataTypeSource) {
        // Same source: keep the current builder, its state and the cached column.
        if (dataTypeBuilder.hasEqualSource(dataTypeSource)) {
            return;
        }
        // The old builder gets its kill call before being replaced, but only when it is a complex
        // property.
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty) dataTypeBuilder).kill(context);
        }
        // The owner is cast to the intersection type the factory expects.
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(context, (AbstractIDENode & IDENodeListener) node, dataTypeSource);
        dataColumn = null;
        // The new builder is resolved at once to check the hint against the new base type; for
        // example, a hint that isAllowedFor rejects for that type is reset to null, while an
        // absent hint stays absent.
        DataType baseDataType = dataTypeBuilder.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).getBaseDataType();
        if (hint != null && !hint.isAllowedFor(baseDataType)) {
            hint = null;
        }
    }

    @Nullable
    public DataColumn.SpecialColumnFeature getHint() {
        return hint;
    }

    public void setHint(DataColumn.SpecialColumnFeature hint) {
        // Enum constants are compared by identity; a change clears the cached column.
        if (this.hint != hint) {
            this.hint = hint;
            dataColumn = null;
        }
    }

    public Bool isPrimaryKeyColumn() {
        return primaryKeyColumn;
    }

    public void setPrimaryKeyColumn(Bool primaryKeyColumn) {
        // Requires a non-null current flag; a change clears the cached column.
        if (!this.primaryKeyColumn.equals(primaryKeyColumn)) {
            this.primaryKeyColumn = primaryKeyColumn;
            dataColumn = null;
        }
    }

    /**
     * Copies every setting for a new parent, with the data type builder and value source copied
     * via their own createCopy using the given resolver. No resolver is set on the builder, so
     * build does not copy the already copied data type builder a second time.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnConfiguration createCopy(T copyParent, NodeResolver usedNodeResolver) {
        return ColumnConfiguration.createBuilder()
                .setOwner(copyParent)
                .setColumnIdentifier(getColumnIdentifier())
                .setColumnName(getColumnName())
                .setDataTypeBuilder(getDataTypeBuilder().createCopy(copyParent, usedNodeResolver, true))
                .setHint(getHint())
                .setIsPrimaryKeyColumn(isPrimaryKeyColumn())
                .setValueSourceConfiguration(ValueSourceConfiguration.createCopy(copyParent, getValueSourceConfiguration(), usedNodeResolver))
                .build();
    }

    /**
     * Builds once and then returns the cached column until a setter or node change clears it;
     * while the cache is set, the resolver passed on later calls is not used. The value source
     * turns the bare column into the returned one, which may therefore differ from the unfilled
     * column.
     */
    public DataColumn createDataColumn(NodeResolver nodeResolver) {
        if (dataColumn == null) {
            DataColumn unfilledDataColumn = new DataColumn(columnName.stringValue(), columnIdentifier.stringValue(), resolveUserDefinedDataType(dataTypeBuilder, nodeResolver), primaryKeyColumn.isTrue(), hint);
            dataColumn = valueSourceConfiguration.createDataColumn(unfilledDataColumn);
        }
        return dataColumn;
    }

    public ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }

    /**
     * Kills the previous value source first, then clears the cache before rebuilding, because
     * createDataColumn would otherwise return the old column. Afterwards the data type builder is
     * replaced by a static builder for whatever base type the new value source gave the column, so
     * the value source decides the column's type.
     */
    public void setValueSourceConfiguration(IDEContext context, ValueSourceConfiguration valueSourceConfiguration) {
        if (this.valueSourceConfiguration != null) {
            this.valueSourceConfiguration.kill(context);
        }
        this.valueSourceConfiguration = valueSourceConfiguration;
        dataColumn = null;
        DataColumn column = createDataColumn(context.getExternalAccessManager().getNodeResolver());
        dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(column.getDataType().getBaseDataType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnConfiguration that = (ColumnConfiguration) o;

        // The hint is compared by identity as an enum constant; the owner node and the cached
        // column take no part.
        if (!primaryKeyColumn.equals(that.primaryKeyColumn)) return false;
        if (!columnIdentifier.equals(that.columnIdentifier))  return false;
        if (!columnName.equals(that.columnName)) return false;
        if (!dataTypeBuilder.equals(that.dataTypeBuilder)) return false;
        if (hint != that.hint) return false;
        return valueSourceConfiguration.equals(that.valueSourceConfiguration);
    }

    @Override
    public int hashCode() {
        // Hashes only name, data type builder and value source, a subset of the fields equals
        // compares, so equal configurations always hash alike.
        int result = columnName.hashCode();
        result = 31 * result + dataTypeBuilder.hashCode();
        result = 31 * result + valueSourceConfiguration.hashCode();
        return result;
    }

    @Override
    @NotNull
    public ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Restores through createFromMap, which reads the map produced by
        // getPersistentRepresentation.
        return ColumnConfiguration::createFromMap;
    }

    @Override
    public Map<String, Data> getPersistentRepresentation() {
        // A fresh map on each call.
        Map<String, Data> dataMap = new HashMap<>();
        fillProperties(dataMap);
        return dataMap;
    }

    @Override
    public void kill(IDEContext context) {
        // Passes the kill on to the data type builder only when it is a complex property, and
        // always to the value source.
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty) dataTypeBuilder).kill(context);
        }
        valueSourceConfiguration.kill(context);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnConfiguration> nodeKilled(@NotNull IDENodeKillContext context) {
        // Nothing changes now; the returned modifier is applied later to a target configuration.
        // The value-source part is wrapped only when it is not a no-op, and the wrapper writes the
        // modified value source into target rather than into this, so it works on whichever
        // instance the caller supplies.
        ObjectModifier<ColumnConfiguration> dataTypeModifier = DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
        ObjectModifier<ColumnConfiguration> valueSourceConfigurationModifier = ObjectModifier.noOp();
        if (valueSourceConfiguration instanceof NodeDependentProperty) {
            ObjectModifier vscModifier = ((NodeDependentProperty) valueSourceConfiguration).nodeKilled(context);
            if (!vscModifier.isNoOp()) {
                valueSourceConfigurationModifier = (ObjectModifier<ColumnConfiguration>) (ideContext, target) -> {
                    target.valueSourceConfiguration = (ValueSourceConfiguration) vscModifier.modifyObject(ideContext, target.valueSourceConfiguration);
                    return target;
                };
            }
        }
        return ObjectModifier.combine(dataTypeModifier, valueSourceConfigurationModifier);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnConfiguration> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        // Same two-part scheme as nodeKilled, driven by key changes instead of removals.
        ObjectModifier<ColumnConfiguration> dataTypeModifier = DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
        ObjectModifier<ColumnConfiguration> valueSourceConfigurationModifier = ObjectModifier.noOp();
        if (valueSourceConfiguration instanceof NodeDependentProperty) {
            ObjectModifier vscModifier = ((NodeDependentProperty) valueSourceConfiguration).nodeKeyChanged(context);
            if (!vscModifier.isNoOp()) {
                valueSourceConfigurationModifier = (ObjectModifier<ColumnConfiguration>) (ideContext, target) -> {
                    target.valueSourceConfiguration = (ValueSourceConfiguration) vscModifier.modifyObject(ideContext, target.valueSourceConfiguration);
                    return target;
                };
            }
        }
        return ObjectModifier.combine(dataTypeModifier, valueSourceConfigurationModifier);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnConfiguration> nodeChanged(@NotNull IDENode idenode, PropertyChangeEvent propertyChangeEvent) {
        ObjectModifier<ColumnConfiguration> dataTypeModifier;
        // When the value source reads from the changed table, the column type follows that table's
        // primary key column type. A modifier is returned only if that type exists and differs
        // from the current builder, and it goes through setDataTypeSource so the hint check and
        // cache reset run too.
        if (valueSourceConfiguration instanceof ScriptTableValueSourceConfiguration && ((ScriptTableValueSourceConfiguration) valueSourceConfiguration).pointsToTable(idenode)) {
            DataTypeBuilder dataTypeBuilder = ScriptTableValueSourceConfiguration.getPrimaryKeyColumnDataType((IDETableNode) idenode);
            if (dataTypeBuilder != null && !Util.equals(this.dataTypeBuilder, dataTypeBuilder)) {
                dataTypeModifier = (context, target) -> {
                    target.setDataTypeSource(context, dataTypeBuilder);
                    return target;
                };
            } else {
                dataTypeModifier = ObjectModifier.noOp();
            }
        } else if (idenode instanceof UserDefinedDataIDENode) {
            // A user-defined data type changed: the cache is cleared immediately rather than when
            // the modifier runs, and the modifier only fires dependent-property notifications.
            dataTypeModifier = ObjectModifier.fireDependentProperties();
            dataColumn = null;
        } else {
            dataTypeModifier = ObjectModifier.noOp();
        }
        ObjectModifier<ColumnConfiguration> valueSourceConfigurationModifier;
        // The value source answers for its own dependencies; its modifier is combined with the
        // data-type one.
        if (valueSourceConfiguration instanceof NodeDependentProperty) {
            valueSourceConfigurationModifier = ((NodeDependentProperty) valueSourceConfiguration).nodeChanged(idenode, propertyChangeEvent);
        } else {
            valueSourceConfigurationModifier = ObjectModifier.noOp();
        }
        return ObjectModifier.combine(dataTypeModifier, valueSourceConfigurationModifier);
    }

    void exportTranslation(TranslatableIDENode node, IDETranslationExportObject exportObject) {
        // Exports the value source's tooltip text under the given node and the column name.
        valueSourceConfiguration.fillTranslationExportObject(new DefaultTranslationInformationHolder(node, columnName.stringValue()), TranslationTextType.TOOLTIP, exportObject);
    }

    @Nullable
    <TN extends AbstractIDENode & IDENodeListener & TranslatableIDENode> ColumnConfiguration importTranslation(IDEContext context, TN node, IDETranslationImportObject importObject) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        FIValueSourceConfiguration copiedValueSource = valueSourceConfiguration.createTranslatedCopy(new DefaultTranslationInformationHolder(node, columnName.stringValue()), nodeResolver, TranslationTextType.TOOLTIP, importObject);
        if (copiedValueSource != null) {
            ColumnConfiguration copy = createCopy(node, nodeResolver);
            copy.setValueSourceConfiguration(context, copiedValueSource);
            return copy;
        }
        return null;
    }

    private static UserDefinedDataType resolveUserDefinedDataType(DataTypeBuilder dataTypeBuilder, NodeResolver nodeResolver) {
        // A null builder gives a null type instead of a resolve call.
        return dataTypeBuilder == null ? null : dataTypeBuilder.getUserDefinedDataType(nodeResolver);
    }

    private static ColumnConfiguration createFromMap(IDEContext context, IDENode node, Map<String, Data> dataMap) {
        // The import handler lives only for this constructor call and is closed by
        // try-with-resources once the instance is built, even when construction throws.
        try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
            return new ColumnConfiguration(importHandler, (AbstractIDENode & IDENodeListener) node, dataMap);
        }
    }

    @SuppressWarnings("Duplicates")
    public boolean matches(NodeResolver nodeResolver, ColumnConfiguration columnConfig) {
        return (primaryKeyColumn.equals(columnConfig.primaryKeyColumn) &&
                dataTypeBuilder.getUserDefinedDataType(nodeResolver).getBaseDataType().equals(
                columnConfig.dataTypeBuilder.getUserDefinedDataType(nodeResolver).getBaseDataType()));
    }

    /**
     * Defaults: NIL identifier and name, a static VarChar type, no hint, not a primary key, an
     * input value source, and no owner or resolver.
     */
    public static class ColumnConfigurationBuilder<T extends AbstractIDENode & IDENodeListener> {

        private T owner;
        private Identifier columnIdentifier = Identifier.NIL;
        private Name columnName = Name.NIL;
        @NotNull
        private DataTypeBuilder dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        private DataColumn.SpecialColumnFeature hint;
        private Bool primaryKeyColumn = Bool.FALSE;
        private ValueSourceConfiguration valueSourceConfiguration = new InputValueSourceConfiguration();
        private NodeResolver nodeResolver;

        private ColumnConfigurationBuilder() {
        }

        public ColumnConfigurationBuilder setOwner(T owner) {
            this.owner = owner;
            return this;
        }

        /**
         * Name and identifier fill each other only while the other is NIL, so call order matters.
         * setColumnIdentifier(a) then setColumnName(b) gives identifier a and name b, while
         * setting only a name derives the identifier from it.
         */
        public ColumnConfigurationBuilder setColumnIdentifier(@NotNull Identifier columnIdentifier) {
            this.columnIdentifier = columnIdentifier;
            if (columnName.isNIL()) {
                columnName = Name.TYPE.convert(columnIdentifier);
            }
            return this;
        }

        public ColumnConfigurationBuilder setColumnName(@NotNull Name columnName) {
            this.columnName = columnName;
            if (columnIdentifier.isNIL()) {
                columnIdentifier = Identifier.TYPE.convert(columnName);
            }
            return this;
        }

        public ColumnConfigurationBuilder setDataTypeBuilder(@NotNull DataTypeBuilder dataTypeBuilder) {
            this.dataTypeBuilder = dataTypeBuilder;
            return this;
        }

        public ColumnConfigurationBuilder setHint(DataColumn.SpecialColumnFeature hint) {
            this.hint = hint;
            return this;
        }

        public ColumnConfigurationBuilder setIsPrimaryKeyColumn(Bool primaryKeyColumn) {
            this.primaryKeyColumn = primaryKeyColumn;
            return this;
        }

        public ColumnConfigurationBuilder setValueSourceConfiguration(ValueSourceConfiguration valueSourceConfiguration) {
            this.valueSourceConfiguration = valueSourceConfiguration;
            return this;
        }

        public ColumnConfigurationBuilder setNodeResolver(NodeResolver nodeResolver) {
            this.nodeResolver = nodeResolver;
            return this;
        }

        /**
         * The data type builder is copied for the owner only when both owner and resolver are set;
         * otherwise it is used as passed. The value source is never copied here.
         */
        public ColumnConfiguration build() {
            DataTypeBuilder dt;
            if (owner != null && nodeResolver != null) {
                dt = dataTypeBuilder.createCopy(owner, nodeResolver, true);
            } else {
                dt = dataTypeBuilder;
            }
            return new ColumnConfiguration(owner, columnIdentifier, columnName, dt, hint, primaryKeyColumn, valueSourceConfiguration);
        }
    }
}
