/*
 * Gives each data-structure entry without an "identifier" one derived from its "name", for RQL
 * node types whose entries live under one or two keys chosen by node type. For each key it
 * reserves the identifiers in the shared Name-to-Identifier map plus those already present in that
 * list before creating new ones. Reserving existing identifiers first means a new identifier
 * cannot collide with one held by a later entry. New identifiers go into the shared map, so the
 * same name gets the same identifier across lists and containers.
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

public class DataStructureEntryLegacyHandler implements IDENodeLegacyHandler
{
    /**
     * Map owned by the caller and mutated through computeIfAbsent, so it must be mutable.
     */
    private final Map<Name, Identifier> nameToIdentifier;

    public DataStructureEntryLegacyHandler(
        Map<Name, Identifier> nameToIdentifier)
    {
        this.nameToIdentifier = nameToIdentifier;
    }

    public static boolean needsConversion(
        IDENodePropertiesContainer container)
    {
        // True when any entry under any key lacks an identifier; a node type without keys yields
        // an empty key list and so false.
        return getEntryListKeys(container).stream().anyMatch(entryListKey ->
            PropertyMapDataUtil.fromReadableDataList(
                (ReadableDataList) container.getValue(entryListKey),
                PropertyMapDataUtil::unwrapPropertyMap).stream()
                    .anyMatch(dataStructureEntry ->
                        dataStructureEntry.get("identifier") == null));
    }

    @Override
    public void convertToNextVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        for (String entryListKey : getEntryListKeys(container))
        {
            List<Map<String, Data>> entryList = PropertyMapDataUtil.fromReadableDataList(
                (ReadableDataList) container.getValue(entryListKey),
                PropertyMapDataUtil::unwrapPropertyMap);
            // The reserved list is rebuilt for each key. For a service node, identifiers created
            // while converting "propRequestEntryList" are still reserved for
            // "propResponseEntryList", because they were added to the shared map.
            List<String> reservedIdentifiers = this.nameToIdentifier.values().stream()
                .map(Identifier::stringValue).collect(Collectors.toCollection(ArrayList::new));
            // This first pass collects existing identifiers before any are created.
            for (Map<String, Data> entry : entryList)
            {
                if (entry.get("identifier") != null)
                {
                    reservedIdentifiers.add(((Identifier) entry.get("identifier")).stringValue());
                }
            }
            for (Map<String, Data> entry : entryList)
            {
                if (entry.get("identifier") == null)
                {
                    Name name = (Name) entry.get("name");
                    // Same name gives the same identifier, even when the entries sit in different
                    // lists.
                    Identifier identifier = this.nameToIdentifier.computeIfAbsent(name,
                        entryName -> InternalIDEUtil.createUniqueIdentifier(
                            entryName, reservedIdentifiers));
                    reservedIdentifiers.add(identifier.stringValue());
                    entry.put(
                        "identifier",
                        identifier);
                }
            }
            // The list is re-wrapped and stored for every key, even when no entry changed.
            container.putValue(entryListKey,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entryList)
                .map(PropertyMapDataUtil::wrapPropertyMap))));
        }
    }
    
    @SuppressWarnings("unchecked")
    private static List<String> getEntryListKeys(
        IDENodePropertiesContainer container)
    {
        // Branches return suppliers, so each call builds a fresh list; a service node yields two
        // keys, and any other type yields an empty list.
        return (List<String>) Switch
            .create(container.getNodeMetaInfoID())
            .when(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE,
                IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE, IDENodeMetaInfo.NODE_ID_RQL_SINGLETON)
                .then(() -> Collections.singletonList("propDataStructureEntryListKey"))
            .when(IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE)
                .then(() -> Collections.singletonList("propEnumFieldList"))
            .when(IDENodeMetaInfo.NODE_ID_RQL_DATA_STRUCTURE_NODE)
                .then(() -> Collections.singletonList("dataStructureEntryList"))
            .when(IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE)
                .then(() -> Arrays.asList("propRequestEntryList", "propResponseEntryList"))
            .defaultValue(Collections::emptyList)
            .evaluate()
            .get();
    }
}
