/*
 * Holds the ordered column definitions of a data row, together with one additional column header,
 * as a complex IDE property that can be persisted, copied, validated, compared and translated.
 * Columns enter through the constructors or addDataColumn and live in the nested ColumnList, which
 * keeps identifier and name lookup maps in step with list positions and rejects duplicate
 * identifiers or names on single inserts. Every lookup by identifier or name goes through those
 * maps to a position and then reads the column at that position. fillProperties and the import
 * constructor form a round trip over one property map: the column list sits under a caller-chosen
 * key, and the header writes into the same map.
 */
package com.calnolio.common.ide.data;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnMetaData
        implements ComplexProperty<Map<String, Data>>
{
    /**
     * Key used by getPersistentRepresentation and createFromPersistent, so a map written by one is
     * read back by the other.
     */
    public static final String PERSISTENT = "persistent";
    /**
     * What the single-column lookups below return when there is no unique match.
     */
    public static final int NO_SINGLE_MATCHING_COLUMN = -1;
    /**
     * Shares the node class set of ColumnConfiguration instead of keeping its own.
     */
    public static final NodeClassSet DEPENDENT_NODE_CLASSES = ColumnConfiguration.DEPENDENT_NODE_CLASSES;
    /**
     * One shared instance with no columns and the default empty header.
     */
    public static final ColumnMetaData EMPTY = new ColumnMetaData();
    private final ColumnList columnList;
    /**
     * Starts as an empty header, so the constructors that do not read persisted properties keep
     * this default.
     */
    private AdditionalColumnHeader additionalColumnHeader = AdditionalColumnHeader.createEmpty();

    public ColumnMetaData() {
        columnList = new ColumnList();
    }

    /**
     * Builds one column per DataColumn, in source order, each owned by dependencyRoot. Each column
     * identifier is derived from the source column's identifier, converted to a Name and made
     * unique against existingIdentifiers.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnMetaData(@Nullable T dependencyRoot, DataRowMetaData dataRowMetaData) {
        columnList = new ColumnList();
        List<String> existingIdentifiers = new ArrayList<>();
        for (DataColumn dataColumn : dataRowMetaData.getDataColumnList()) {
            addDataColumn(
                    ColumnConfiguration.createBuilder(dataColumn)
                            .setOwner(dependencyRoot)
                            .setColumnIdentifier(
                                    InternalIDEUtil.createUniqueIdentifier(
                                            Name.TYPE.convert(dataColumn.getIdentifier()),
                                            existingIdentifiers))
                            .build());
        }
    }

    /**
     * Adds the entries in list order through addDataColumn, so a duplicate identifier or name
     * throws IllegalArgumentException.
     */
    public ColumnMetaData(List<ColumnConfiguration> entries) {
        columnList = new ColumnList();
        entries.forEach(this::addDataColumn);
    }

    public ColumnMetaData(ColumnConfiguration... entries) {
        columnList = new ColumnList();
        for (ColumnConfiguration columnConfiguration : entries) {
            addDataColumn(columnConfiguration);
        }
    }

    /**
     * Reverses fillProperties: the value under key must be a list of wrapped property maps, one
     * per column, and the header is read from the same top-level map. A missing key leaves columns
     * null, and the loop then fails with a NullPointerException.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnMetaData(ImportHandler importHandler, T dependencyRoot, String key, Map<String, Data> properties) {
        this.columnList = new ColumnList();
        ReadableDataList columns = (ReadableDataList) properties.get(key);
        for (Object column : columns) {
            addDataColumn(new ColumnConfiguration(importHandler, dependencyRoot, PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) column)));
        }
        this.additionalColumnHeader = new AdditionalColumnHeader(properties);
    }

    /**
     * Writes each column into its own fresh map and stores the wrapped maps, in column order, as
     * one list under key. The header then adds its own entries directly to properties, alongside
     * that list.
     */
    public void fillProperties(String key, Map<String, Data> properties) {
        properties.put(key, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnList)
                .map((column) -> {
                    Map<String, Data> columnData = new HashMap<>();
                    column.fillProperties(columnData);
                    return PropertyMapDataUtil.wrapPropertyMap(columnData);
                }))));

        additionalColumnHeader.fillProperties(properties);
    }

    public void addDataColumn(ColumnConfiguration column) {
        columnList.add(column);
    }

    /**
     * Inserting shifts later columns, so ColumnList rebuilds both lookup maps after the insert.
     */
    public void addDataColumn(int index, ColumnConfiguration column) {
        columnList.add(index, column);
    }

    public int getColumnCount() {
        return columnList.size();
    }

    /**
     * Resolves through the identifier map, turning an unknown identifier into an
     * IllegalArgumentException instead of a null result.
     */
    public int getColumnIndex(Identifier columnIdentifier) {
        Integer result = columnList.getColumnIndex(columnIdentifier);
        if (result == null) {
            throw new IllegalArgumentException("unknown columnIdentifier: " + columnIdentifier);
        }
        return result;
    }

    public int getColumnIndex(Name columnName) {
        Integer result = columnList.getColumnIndex(columnName);
        if (result == null) {
            throw new IllegalArgumentException("unknown columnName: " + columnName);
        }
        return result;
    }

    /**
     * Reads the name map directly, not through getColumnIndex above.
     */
    public ColumnConfiguration getColumnConfiguration(Name columnName) {
        return columnList.get(columnList.getColumnIndex(columnName));
    }

    public Name getColumnName(int index) {
        return columnList.get(index).getColumnName();
    }

    public Identifier getColumnIdentifier(int index) {
        return columnList.get(index).getColumnIdentifier();
    }

    /**
     * Chains two lookups: name to position, then position to identifier. An unknown name throws
     * from getColumnIndex.
     */
    public Identifier getColumnIdentifier(Name columnName) {
        return getColumnIdentifier(getColumnIndex(columnName));
    }

    public Name getColumnName(Identifier columnIdentifier) {
        return getColumnName(getColumnIndex(columnIdentifier));
    }

    public @NotNull DataTypeBuilder getDataTypeBuilder(int columnIndex) {
        return columnList.get(columnIndex).getDataTypeBuilder();
    }

    public @NotNull DataTypeBuilder getDataTypeBuilder(Identifier columnIdentifier) {
        return getDataTypeBuilder(getColumnIndex(columnIdentifier));
    }

    public @NotNull DataTypeBuilder getDataTypeBuilder(Name columnName) {
        return getDataTypeBuilder(getColumnIndex(columnName));
    }

    public boolean containsColumn(Identifier columnIdentifier) {
        return columnList.containsColumn(columnIdentifier);
    }

    public boolean containsColumn(Name columnName) {
        return columnList.containsColumn(columnName);
    }

    public ValueSourceConfiguration getValueSourceConfiguration(Identifier columnIdentifier) {
        return getValueSourceConfiguration(getColumnIndex(columnIdentifier));
    }

    public ValueSourceConfiguration getValueSourceConfiguration(int columnIndex) {
        return columnList.get(columnIndex).getValueSourceConfiguration();
    }

    /**
     * Produces one DataColumn per configured column, in the same order, so column positions agree
     * between the two metadata objects.
     */
    public DataRowMetaData createDataRowMetaData(NodeResolver nodeResolver) {
        List<DataColumn> dataColumnList = new ArrayList<>(columnList.size());
        for (ColumnConfiguration column : columnList) {
            dataColumnList.add(column.createDataColumn(nodeResolver));
        }
        return new DataRowMetaData(dataColumnList);
    }

    /**
     * Returns a separate copy, so changes to the result do not touch this metadata; getColumnList
     * below returns the live list instead.
     */
    public List<ColumnConfiguration> toColumnList() {
        return new ArrayList<>(columnList);
    }

    public ColumnList getColumnList() {
        return columnList;
    }

    /**
     * Adds one error to result when there are no columns, then checks every column independently,
     * so one call can report several errors.
     */
    public void validate(ValidationResult result, NodeResolver nodeResolver) {
        if (columnList.isEmpty()) {
            result.error(UIText.DE(
                    "Bitte geben Sie mindestens eine Spalte an!"));
        }

        int columnNumber = 0;
        for (ColumnConfiguration columnConfiguration : columnList) {
            // Holds a 1-based column number for messages; for example, the third column is
            // reported as 3.
            final int messageParameter = ++columnNumber;
            // Validates the value source into a fresh result, so its state reflects only this
            // column and can be tested for ERROR on its own.
            ValidationResult columnValidationResult = ValidationResult.createUnknown();
            columnConfiguration.getValueSourceConfiguration().validate(columnValidationResult, nodeResolver);

            if (columnValidationResult.getValidationState() == IDENodeValidationState.ERROR) {
                result.error(UIText.textDE(
                        "Die Konfiguration der Werteherkunft für die Spalte '%1' ist unvollständig!")
                        .param("%1", columnConfiguration.getColumnName())
                        .build());
                // After the summary error, repeats each of the column's ERROR messages as its own
                // entry, prefixed with a dash.
                for (IDEMessage message : columnValidationResult.getValidationMessages(
                        IDENodeValidationState.ERROR)) {
                    result.error((formatter) -> UITextBlock.textGlobal("- %1")
                            .param("%1", message.getMessageText(formatter))
                            .build());
                }
            }
            // A name that is NIL or has length zero counts as missing, and is reported by column
            // number because there is no name to show.
            if (columnConfiguration.getColumnName().isNIL() || columnConfiguration.getColumnName().length() == 0) {
                result.error(UIText.textDE("Bitte geben Sie den Namen für Spalte %1 an!")
                        .param("%1",
                                messageParameter)
                        .build());
            }
        }
    }

    /**
     * Copies each column through createCopy and builds the result with the list constructor, so
     * duplicate checks run again. The copy keeps the default empty additional header.
     */
    public <T extends AbstractIDENode & IDENodeListener> ColumnMetaData createDeepCopy(T formValueGetter, NodeResolver nodeResolver) {
        List<ColumnConfiguration> newColumnList = new ArrayList<>(columnList.size());
        for (ColumnConfiguration column : columnList) {
            newColumnList.add(column.createCopy(formValueGetter, nodeResolver));
        }
        return new ColumnMetaData(newColumnList);
    }

    /**
     * Recomputes both lookup maps from the current columns; calling it matters when a column's
     * identifier or name has changed while it is in the list, because the maps still hold the old
     * keys.
     */
    public void syncColumnData() {
        columnList.rebuildIndices();
    }

    /**
     * Compares only the columns, position by position, through ColumnConfiguration.matches; the
     * additional header is not part of this check.
     */
    public boolean matches(NodeResolver nodeResolver, ColumnMetaData otherDataRowMetaData) {
        return this == otherDataRowMetaData || columnList.matches(nodeResolver, otherDataRowMetaData.columnList);
    }

    /**
     * Returns a position only when exactly one column is flagged as primary key. With flags on
     * columns 1 and 3, the loop stores 1, then returns NO_SINGLE_MATCHING_COLUMN on reaching 3.
     * With no flagged column it also returns NO_SINGLE_MATCHING_COLUMN.
     */
    public int getPrimaryKeyColumn() {
        int primaryKeyColumn = NO_SINGLE_MATCHING_COLUMN;
        for (int i = 0; i < columnList.size(); i++) {
            ColumnConfiguration column = columnList.get(i);
            if (column.isPrimaryKeyColumn().isTrue()) {
                if (primaryKeyColumn == NO_SINGLE_MATCHING_COLUMN) {
                    primaryKeyColumn = i;
                } else {
                    // only one primary key is allowed
                    return NO_SINGLE_MATCHING_COLUMN;
                }
            }
        }
        return primaryKeyColumn;
    }

    /**
     * Same single-match rule as getPrimaryKeyColumn, comparing each column's hint to the argument
     * by reference; a second match ends the scan with NO_SINGLE_MATCHING_COLUMN.
     */
    public int getColumnWithSpecialFeature(DataColumn.SpecialColumnFeature hint) {
        int featureColumn = NO_SINGLE_MATCHING_COLUMN;
        for (int i = 0; i < columnList.size(); i++) {
            ColumnConfiguration column = columnList.get(i);
            if (column.getHint() == hint) {
                if (featureColumn == NO_SINGLE_MATCHING_COLUMN) {
                    featureColumn = i;
                } else {
                    // only one is allowed
                    return NO_SINGLE_MATCHING_COLUMN;
                }
            }
        }
        return featureColumn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnMetaData that = (ColumnMetaData) o;
        return columnList.equals(that.columnList) &&
                additionalColumnHeader.equals(that.additionalColumnHeader);
    }

    @Override
    public int hashCode() {
        // Hashes only the columns; this stays consistent with equals because equal objects always
        // have equal column lists.
        return columnList.hashCode();
    }

    @Override
    public void kill(IDEContext context) {
        columnList.forEach(column -> column.kill(context));
    }

    /**
     * Kills each old column that the new metadata no longer holds as the very same instance.
     * contains and indexOf match by equals, and the != then checks identity. An old column that is
     * only equal to a new one is killed, while a column instance carried over unchanged stays
     * alive.
     */
    public void kill(IDEContext killContext, ColumnMetaData newColumnMetaData) {
        ColumnList newColumnList = newColumnMetaData.getColumnList();
        columnList.stream()
                .filter(column -> !newColumnList.contains(column) || newColumnList.get(newColumnList.indexOf(column)) != column)
                .forEach(column -> column.kill(killContext));
    }

    @Override
    public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Paired with getPersistentRepresentation, which stores under the same PERSISTENT key that
        // createFromPersistent reads.
        return ColumnMetaData::createFromPersistent;
    }

    @Override
    public Map<String, Data> getPersistentRepresentation() {
        Map<String, Data> properties = new HashMap<>();
        fillProperties(PERSISTENT, properties);
        return properties;
    }

    public AdditionalColumnHeader getAdditionalColumnHeader() {
        return additionalColumnHeader;
    }

    public void setAdditionalColumnHeader(AdditionalColumnHeader additionalColumnHeader) {
        this.additionalColumnHeader = additionalColumnHeader;
    }

    public void fillTranslationExportObject(TranslatableIDENode translatableIDENode, IDETranslationExportObject exportObject) {
        columnList.forEach(column -> column.exportTranslation(translatableIDENode, exportObject));
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractIDENode & IDENodeListener & TranslatableIDENode> void updateTranslations(IDEContext context, T translatableIDENode, String key, IDETranslationImportObject importObject) {
        for (int columnNumber = 0; columnNumber < columnList.size(); columnNumber++) {
            ColumnConfiguration configuration = columnList.get(columnNumber).importTranslation(context, translatableIDENode, importObject);
            if (configuration != null) {
                importObject.addCustomizedTranslateAction(new ReplaceComplexListRowAction(translatableIDENode, key, columnNumber, configuration));
            }
        }
    }

    /**
     * The assert states the precondition that the root is both an AbstractIDENode and an
     * IDENodeListener, which the cast below relies on. Its root node must be a ProjectNode. The
     * import handler is closed by try-with-resources once the constructor has returned.
     */
    private static ColumnMetaData createFromPersistent(IDEContext context, IDENode dependencyRoot, Map<String, Data> properties) {
        assert dependencyRoot instanceof AbstractIDENode && dependencyRoot instanceof IDENodeListener;
        ProjectNode rootNode = (ProjectNode) dependencyRoot.getRootNode();
        try (PartialImportHandler importHandler = new PartialImportHandler(rootNode,
                context.getExternalAccessManager()
                        .getNodeResolver())) {
            return new ColumnMetaData(importHandler, (AbstractIDENode & IDENodeListener) dependencyRoot, PERSISTENT, properties);
        }
    }

    /**
     * Keeps identifierIndices and nameIndices mapping each column's identifier and name to its
     * current position; every overridden mutator below updates them.
     */
    public static class ColumnList extends ArrayList<ColumnConfiguration> {
        private final Map<Identifier, Integer> identifierIndices = new HashMap<>();
        private final Map<Name, Integer> nameIndices = new HashMap<>();

        public ColumnList() {
        }

        @Override
        public boolean add(ColumnConfiguration columnConfiguration) {
            Identifier columnIdentifier = columnConfiguration.getColumnIdentifier();
            Name columnName = columnConfiguration.getColumnName();
            if (identifierIndices.containsKey(columnIdentifier)) {
                throw new IllegalArgumentException("duplicate columnIdentifier: " + columnIdentifier);
            }
            if (nameIndices.containsKey(columnName)) {
                throw new IllegalArgumentException("duplicate columnName: " + columnName);
            }
            boolean result = super.add(columnConfiguration);
            if (result) {
                // ArrayList appends at the end, so the new column's position is size() - 1 and the
                // maps can be updated without a full rebuild.
                identifierIndices.put(columnIdentifier, size() - 1);
                nameIndices.put(columnName, size() - 1);
            }
            return result;
        }

        @Override
        public void add(int index, ColumnConfiguration columnConfiguration) {
            Identifier columnIdentifier = columnConfiguration.getColumnIdentifier();
            Name columnName = columnConfiguration.getColumnName();
            if (identifierIndices.containsKey(columnIdentifier)) {
                throw new IllegalArgumentException("duplicate columnIdentifier: " + columnIdentifier);
            }
            if (nameIndices.containsKey(columnName)) {
                throw new IllegalArgumentException("duplicate columnName: " + columnName);
            }
            super.add(index, columnConfiguration);
            rebuildIndices();
        }

        @Override
        public ColumnConfiguration set(int index, ColumnConfiguration columnConfiguration) {
            Identifier columnIdentifier = columnConfiguration.getColumnIdentifier();
            Name columnName = columnConfiguration.getColumnName();
            if (identifierIndices.containsKey(columnIdentifier)
                    && identifierIndices.get(columnIdentifier) != index) {
                throw new IllegalArgumentException("duplicate columnIdentifier: " + columnIdentifier);
            }
            if (nameIndices.containsKey(columnName)
                    && nameIndices.get(columnName) != index) {
                throw new IllegalArgumentException("duplicate columnName: " + columnName);
            }
            ColumnConfiguration result = super.set(index, columnConfiguration);
            rebuildIndices();
            return result;
        }

        @Override
        public boolean addAll(Collection<? extends ColumnConfiguration> c) {
            // Appends the whole collection, then rebuilds the maps from the resulting list.
            boolean result = super.addAll(c);
            rebuildIndices();
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            rebuildIndices();
        }

        @Override
        public ColumnConfiguration remove(int index) {
            ColumnConfiguration result = super.remove(index);
            rebuildIndices();
            return result;
        }

        /**
         * Removes the first element equal to o; positions after it shift down by one, so the maps
         * are rebuilt.
         */
        @Override
        public boolean remove(Object o) {
            boolean result = super.remove(o);
            rebuildIndices();
            return result;
        }

        /**
         * Clears both maps and refills them from scratch in list order, so every key maps to its
         * current position.
         */
        private void rebuildIndices() {
            identifierIndices.clear();
            nameIndices.clear();
            for (int index = 0; index < size(); ++index) {
                ColumnConfiguration columnConfiguration = get(index);
                identifierIndices.put(columnConfiguration.getColumnIdentifier(), index);
                nameIndices.put(columnConfiguration.getColumnName(), index);
            }
        }

        public boolean containsColumn(Identifier identifier) {
            return identifierIndices.containsKey(identifier);
        }

        public Integer getColumnIndex(Identifier identifier) {
            return identifierIndices.get(identifier);
        }

        public boolean containsColumn(Name name) {
            return nameIndices.containsKey(name);
        }

        public Integer getColumnIndex(Name name) {
            return nameIndices.get(name);
        }

        /**
         * Lists of different sizes never match; otherwise each pair at the same position must
         * match, and the first mismatch ends the loop.
         */
        public boolean matches(NodeResolver nodeResolver, ColumnList otherColumnList) {
            if (this == otherColumnList) {
                return true;
            }
            if (size() != otherColumnList.size()) {
                return false;
            }
            for (int i = 0; i < size(); ++i) {
                ColumnConfiguration columnConfig = this.get(i);
                ColumnConfiguration otherColumnConfig = otherColumnList.get(i);
                if (!columnConfig.matches(nodeResolver, otherColumnConfig)) {
                    return false;
                }
            }
            return true;
        }
    }


}
