/*
 * Turns a node's nested data structure entries into flat column metadata, and can turn column
 * metadata back into a flat list of entries. create starts addEntries at the root with an empty
 * path; addEntry picks a branch by each entry's content value type and recurses into nested
 * structures with a longer dotted path. Every column is finally added through
 * addColumnWithIdentifier. The handler keeps no state between calls, so columnMetaDataSet adds no
 * actions.
 */
package com.calnolio.common.ide.nodes.columnmetadatahandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.datastructure.DefaultIDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;

/**
 * The node passed in must at once be a tree node, a node listener, a provider of data structure
 * entries and a handler node; create only uses it as the entry provider.
 */
public class DataStructureColumnMetaDataHandler<T extends AbstractIDENode & IDENodeListener & DataStructureEntriesProvider & ColumnMetaDataHandlerNode>
        implements ColumnMetaDataHandler<T> {
    /**
     * INDEX_LABEL is appended to a name with no separator, while DOT_INDEX_SUFFIX carries its own
     * dot; EMPTY_PREFIX stands for the root path.
     */
    private static final String INDEX_LABEL = "Index";
    private static final String DOT_INDEX_SUFFIX = ".Index";
    private static final String EMPTY_PREFIX = "";
    private static final String DOT_SEPARATOR = ".";

    @Override
    public ColumnMetaData create(IDEContext context, IDEDPSectionModel model, T node) {
        // A fresh metadata object on each call, so repeated calls never share columns; the empty
        // root path means top level names get no prefix.
        ColumnMetaData columnMetaData = new ColumnMetaData();
        addEntries(context, columnMetaData, node.getDataStructureEntries(), EMPTY_PREFIX);
        return columnMetaData;
    }

    @Override
    public void columnMetaDataSet(CompoundAction compoundAction, IDEContext context, ColumnMetaData columnMetaData) {
        // nothing to do..
    }

    /**
     * Builds one entry per column in column order, owned by the given node, copying identifier,
     * type, primary key flag and hint from each column's configuration. Dotted names such as
     * 'address.street' stay flat entry names; no nesting is rebuilt.
     */
    public <E extends IDEDataStructureEntry<?>> List<IDEDataStructureEntry<E>> createDataStructureFromMetaData(
            IDEContext context, ColumnMetaData columnMetaData, T node) {
        List<IDEDataStructureEntry<E>> result = new ArrayList<>();

        for (int index = 0; index < columnMetaData.getColumnCount(); index++) {
            Name colName = columnMetaData.getColumnName(index);
            ColumnConfiguration colSettings = columnMetaData.getColumnConfiguration(colName);

            IDEDataStructureEntry<E> entry = new IDEDataStructureEntry<>(node, colName);
            entry.setIdentifier(colSettings.getColumnIdentifier());
            // The type source is obtained from the column's type builder through the context's
            // node resolver.
            entry.setType(context, colSettings.getDataTypeBuilder().getSource(
                    context.getExternalAccessManager().getNodeResolver()));
            entry.setIsPrimaryKey(colSettings.isPrimaryKeyColumn());
            entry.setHint(colSettings.getHint());

            result.add(entry);
        }

        return result;
    }

    /**
     * Columns are added in list order and depth first, so a nested structure's columns follow
     * right after its index column, if any.
     */
    void addEntries(IDEContext context, ColumnMetaData columnMetaData,
            List<? extends DataStructureEntry> list, String currentColumnPath) {
        for (DataStructureEntry entry : list) {
            addEntry(context, columnMetaData, currentColumnPath, entry);
        }
    }

    private void addEntry(IDEContext context, ColumnMetaData columnMetaData, String currentColumnPath,
            DataStructureEntry entry) {
        // Entries of the IDE default kind report a content value type that depends on the current
        // user mode; other entries use their plain type. A type that matches none of the three
        // branches below adds no column at all.
        ContentValueType type = entry instanceof DefaultIDEDataStructureEntry ?
                                ((DefaultIDEDataStructureEntry)entry).getIDEContentValueType(context.getUserDefinedConfigurationManager().getUserMode()) :
                                entry.getContentValueType();

        boolean isArray = entry.isArray();

        // Plain data type: IDE entries keep their identifier, primary key flag, hint and resolved
        // type builder; other entries get a static builder for their declared data type.
        if (type instanceof DataTypeContentValueType) {
            DataTypeContentValueType cvt = ((DataTypeContentValueType)type);
            if (entry instanceof IDEDataStructureEntry) {
                IDEDataStructureEntry ideEntry = (IDEDataStructureEntry)entry;
                addColumnWithIdentifier(columnMetaData, ideEntry.getIdentifier(), entry.getCurrentName(),
                        resolveDataTypeBuilder(context, ideEntry), currentColumnPath,
                        ideEntry.isPrimaryKey(), ideEntry.getHint());
            } else {
                addColumn(columnMetaData, entry.getCurrentName(), cvt.getDataType(), currentColumnPath);
            }
        } else if (type instanceof ContainerResourceContentValueType) {
            // An array of container resources first gets an Int32 index column whose name is the
            // entry name with 'Index' appended directly, e.g. 'files' under path 'doc' gives
            // 'doc.filesIndex'.
            if (isArray) {
                addColumn(columnMetaData, entry.getCurrentName() + INDEX_LABEL, Int32.TYPE, currentColumnPath);
            }
            if (entry instanceof IDEDataStructureEntry) {
                IDEDataStructureEntry ideEntry = (IDEDataStructureEntry)entry;
                addColumnWithIdentifier(columnMetaData, ideEntry.getIdentifier(), entry.getCurrentName(),
                        resolveDataTypeBuilder(context, ideEntry), currentColumnPath,
                        ideEntry.isPrimaryKey(), ideEntry.getHint());
            } else {
                // Container entries that are not IDE entries become URIPath columns.
                addColumn(columnMetaData, entry.getCurrentName(), URIPath.TYPE, currentColumnPath);
            }
        } else if (type instanceof DataStructureContentValueType) {
            // A nested structure adds no column of its own; it only extends the path, e.g.
            // 'address' at the root gives path 'address', so its field 'street' later becomes
            // column 'address.street'.
            String newColumnPath = currentColumnPath.isEmpty() ? entry.getCurrentName() :
                    currentColumnPath + DOT_SEPARATOR + entry.getCurrentName();
            if (isArray) {
                // The full path is passed as the name with an empty prefix, giving e.g.
                // 'address.Index'; addColumn passes NIL, so the identifier is derived from that
                // name.
                addColumn(columnMetaData, newColumnPath + DOT_INDEX_SUFFIX, Int32.TYPE, EMPTY_PREFIX);
            }

            DataStructureContentValueType dsCvt = (DataStructureContentValueType) type;
            // Recursion depth equals the nesting depth of the structure.
            addEntries(context, columnMetaData, dsCvt.getElement().getDataStructureEntries(), newColumnPath);
        }
    }

    /**
     * Columns added here have no explicit identifier, are not primary keys and carry no hint.
     */
    private void addColumn(ColumnMetaData columnMetaData, String colName, DataType dataType, String currentColumnPath) {
        addColumnWithIdentifier(columnMetaData, Identifier.NIL, colName, StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType), currentColumnPath,
                Bool.FALSE, null);
    }

    private void addColumnWithIdentifier(ColumnMetaData columnMetaData, Identifier identifier, String colName,
            DataTypeBuilder dataTypeBuilder, String currentColumnPath, Bool isPrimary, DataColumn.SpecialColumnFeature specialColumnFeature) {
        // Path and column name are joined with a dot, or the bare name is used at the root.
        Name columnName = Name.valueOf(currentColumnPath.isEmpty() ? colName :
                currentColumnPath + DOT_SEPARATOR + colName);
        // A NIL identifier is derived from the full column name; otherwise it is used unchanged at
        // the root, and under a path it is rebuilt from the prefixed string, e.g. path 'address'
        // and identifier 'STR' convert from 'address.STR'.
        Identifier columnIdentifier = identifier.isNIL() ? Identifier.TYPE.convert(columnName) :
                currentColumnPath.isEmpty() ? identifier :
                        Identifier.TYPE.convert(Name.valueOf(currentColumnPath + DOT_SEPARATOR + identifier.stringValue()));
        columnMetaData.addDataColumn(ColumnConfiguration.createBuilder()
                        .setColumnIdentifier(columnIdentifier)
                        .setColumnName(columnName)
                        .setDataTypeBuilder(dataTypeBuilder)
                        .setHint(specialColumnFeature)
                        .setIsPrimaryKeyColumn(isPrimary)
                        .build()
        );
    }

    /**
     * Entries with a repository type builder get a builder bound to their owner node and the type
     * source resolved via the node resolver; entries without one fall back to a static VarChar
     * builder.
     */
    private DataTypeBuilder resolveDataTypeBuilder(IDEContext context, IDEDataStructureEntry dataStructureEntry) {
        RepositoryTypeBuilder typeBuilder = dataStructureEntry.getTypeBuilder();
        return typeBuilder != null
               ? DataTypeBuilder.createDataTypeBuilder(context, ((AbstractIDENode & IDENodeListener) dataStructureEntry.getOwner()),
                typeBuilder.getTypeSource(context.getExternalAccessManager().getNodeResolver()))
               : StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
    }

}
