/*
 * Moves per-column property maps of a node between versions: the forward step gives each column
 * without a "columnIdentifier" one derived from its "columnName", and the backward step strips
 * that field again. The list key depends on the node type. Identifiers are looked up in, or added
 * to, the Name-to-Identifier map passed to the constructor, so one name maps to one identifier
 * across every container converted with the same map. Both directions unwrap the stored list into
 * mutable maps, edit them, then re-wrap the whole list and store it under the same key.
 * needsConversion decides from the first column alone.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_util.Switch;
import ln.modeling.node.NodeID;

public class ColumnMetaDataLegacyHandler implements IDENodeLegacyHandler
{
    // Transformer node classes that contain ColumnMetaData objects
    public static final List<NodeID> TRANSFORMER_IDS = Collections.unmodifiableList(Arrays.asList(
        IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_TRANSFORMER_BRANCH_NODE,
        IDENodeMetaInfo.NODE_ID_FILL_TABLE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_FIELD_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_CSV_TEXT_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_XML_TEXT_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE,
        IDENodeMetaInfo.NODE_ID_CSV_FILE_TRANSFORMER));

    /**
     * Unmodifiable list of provider node IDs, built the same way as TRANSFORMER_IDS; any attempt
     * to add or remove throws UnsupportedOperationException.
     */
    public static final List<NodeID> PROVIDER_IDS = Collections.unmodifiableList(Arrays.asList(
        IDENodeMetaInfo.NODE_ID_JAVA_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_RQL_QUERY_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_MDX_QUERY_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_JDBC_TYPE_META_INFO_NODE,
        IDENodeMetaInfo.NODE_ID_JDBC_COLUMN_META_INFO_NODE,
        IDENodeMetaInfo.NODE_ID_SCRIPT_TABLE_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_JDBC_TABLE_META_INFO_NODE,
        IDENodeMetaInfo.NODE_ID_FIELD_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_META_INFO_NODE,
        IDENodeMetaInfo.NODE_ID_EXCEL_SHEET_PROVIDER_NODE,
        IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER,
        IDENodeMetaInfo.NODE_ID_BINARY_DATA_PROVIDER,
        IDENodeMetaInfo.NODE_ID_TEXT_FILE_PROVIDER,
        IDENodeMetaInfo.NODE_ID_VARIABLE_PROVIDER_NODE));
    
    /**
     * Map owned by the caller and mutated through computeIfAbsent, so it must be mutable and any
     * identifier created here stays visible to later conversions sharing it.
     */
    private final Map<Name, Identifier> nameToIdentifier;

    public ColumnMetaDataLegacyHandler(
        Map<Name, Identifier> nameToIdentifier)
    {
        this.nameToIdentifier = nameToIdentifier;
    }

    public static boolean needsConversion(IDENodePropertiesContainer container)
    {
        List<Map<String, Data>> columnMaps = getColumnMaps(container);
        // Only the first column is tested: an empty list means no conversion, and a list whose
        // first entry already has an identifier counts as converted even if later entries do not.
        return !columnMaps.isEmpty() && columnMaps.get(0).get("columnIdentifier") == null;
    }

    @Override
    public void convertToNextVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        List<Map<String, Data>> columnMaps = getColumnMaps(container);
        // Identifiers already handed out are reserved so that newly created ones cannot collide
        // with them. Each new identifier is reserved as well, so two names that yield the same
        // base identifier get distinct identifiers.
        List<String> reservedIdentifiers = new ArrayList<>(this.nameToIdentifier.values().stream()
            .map(Identifier::stringValue).collect(Collectors.toList()));
        columnMaps.stream().forEach(entry ->
        {
            if (entry.get("columnIdentifier") == null)
            {
                Name name = (Name) entry.get("columnName");
                // A name seen before reuses its identifier, so two columns both named "Amount" end
                // up with the same identifier; only an unseen name calls createUniqueIdentifier
                // against the reserved list.
                Identifier identifier = this.nameToIdentifier.computeIfAbsent(name,
                    entryName -> InternalIDEUtil.createUniqueIdentifier(entryName, reservedIdentifiers));
                reservedIdentifiers.add(identifier.stringValue());
                entry.put("columnIdentifier", identifier);
            }
        });
        // The edits were made on unwrapped maps, so each one is wrapped again and the rebuilt list
        // replaces the value stored under the same key.
        container.putValue(
            getColumnListKey(container),
            ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnMaps)
            .map(PropertyMapDataUtil::wrapPropertyMap))));
    }

    @Override
    public void convertToPreviousVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        List<Map<String, Data>> columnMaps = getColumnMaps(container);
        // Entries without the field are left unchanged, and the shared name map is not touched, so
        // identifiers handed out earlier stay recorded there.
        columnMaps.forEach(entry -> entry.remove("columnIdentifier"));
        container.putValue(getColumnListKey(container),
            ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnMaps)
            .map(PropertyMapDataUtil::wrapPropertyMap))));
    }

    private static String getColumnListKey(
        IDENodePropertiesContainer container)
    {
        // Picks the key by node type, for example a JDBC data model table node reads
        // "dataColumns", while any type not listed, such as a Java transformer, falls back to
        // "outputMetaData"; the result is cast because get() yields an untyped value.
        return (String) Switch.create(container.getNodeMetaInfoID())
            .when(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE).then("dataColumns")
            .when(IDENodeMetaInfo.NODE_ID_JDBC_CREATE_TABLE_NODE).then("propColumnConfigurationKey")
            .when(IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE).then("keyColumnMetaDataForTable")
            .defaultValue("outputMetaData")
            .evaluate()
            .get();
    }

    private static List<Map<String, Data>> getColumnMaps(
        IDENodePropertiesContainer container)
    {
        // The stored value must be a ReadableDataList; each element is unwrapped into a
        // Map<String, Data> that the callers can edit.
        return PropertyMapDataUtil.fromReadableDataList(
            (ReadableDataList) container.getValue(getColumnListKey(container)),
            PropertyMapDataUtil::unwrapPropertyMap);
    }
}
