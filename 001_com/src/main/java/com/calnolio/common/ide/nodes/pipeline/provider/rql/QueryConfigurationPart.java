/*
 * Base for one configured piece of an RQL query. The piece is identified by a path of entry UUIDs
 * inside the query wizard's resource, plus an index flag. Name, qualified name and data type are
 * derived by resolving that path against the parent node's resource node, with fallbacks when it
 * cannot be resolved. getPersistentRepresentation and the property-map constructor use the same
 * two keys, so a saved part can be rebuilt. Subclasses add their own keys and supply
 * getQueryString.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.rest.util.RQLDataStructureEntryUtil;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;

public abstract class QueryConfigurationPart implements ComplexProperty<ReadableDataMap<Text, Data>> {
    public static final String PROPERTY_ENTRY_PATH_UUIDS = "propertyEntryPathUUIDs";
    public static final String PROPERTY_IS_INDEX = "propertyIsIndex";

    /**
     * Path of entry UUIDs; the last resolved entry ends the qualified name and its type builder
     * gives the data type. A path of exactly one NIL UUID stands for the URI path rather than a
     * resource entry.
     */
    private List<UUID> entryPathUUIDs;
    private Bool isIndex;

    protected QueryConfigurationPart(List<UUID> entryPathUUIDs, Bool isIndex) {
        this.isIndex = isIndex;
        this.entryPathUUIDs = entryPathUUIDs;
    }

    @SuppressWarnings("unchecked")
    protected QueryConfigurationPart(ReadableDataMap<Text, Data> propertyMap) {
        Map<String, Data> map = PropertyMapDataUtil.unwrapPropertyMap(propertyMap);
        entryPathUUIDs = PropertyMapDataUtil.fromReadableDataList((ReadableDataList<UUID>) map.get(PROPERTY_ENTRY_PATH_UUIDS));
        isIndex = (Bool) map.get(PROPERTY_IS_INDEX);
    }

    public Name getName(RQLQueryProviderNode parentNode, NodeResolver resolver) {
        return Name.valueOf(getQualifiedName(parentNode, resolver, false));
    }

    public Object getDataType(RQLQueryProviderNode parentNode, NodeResolver resolver) {
        // The URI path check comes first, so a URI path part reports URIPath.TYPE even when
        // isIndex is true.
        if (entryPathUUIDs.size() == 1 && entryPathUUIDs.get(0).isNIL()) {
            return URIPath.TYPE;
        }
        if (isIndex.isTrue()) {
            return Int32.TYPE;
        }
        AbstractRoleOperationsResourceNode resourceNode = parentNode.getQueryWizard().getResourceNode(resolver);
        if (resourceNode != null) {
            List<IDEDataStructureEntry> entryPath = RQLDataStructureEntryUtil.findEntryPath(entryPathUUIDs, resourceNode, resolver);
            // Falls back to Unknown.NIL when the path resolves to no entries, the last entry has
            // no type builder, or no resource node is found.
            RepositoryTypeBuilder typeBuilder = entryPath.isEmpty() ? null : entryPath.get(entryPath.size() - 1).getTypeBuilder();
            if (typeBuilder != null) {
                return typeBuilder.getTypeSource(resolver);
            }
        }
        return Unknown.NIL;
    }

    public List<UUID> getEntryPathUUIDs() {
        return entryPathUUIDs;
    }

    public Bool getIsIndex() {
        return isIndex;
    }

    public boolean setEntryUUID(List<UUID> entryPathUUIDs) {
        List<UUID> old = this.entryPathUUIDs;
        this.entryPathUUIDs = entryPathUUIDs;
        // Returns true only when the new path differs, letting callers skip change handling for
        // writes that change nothing.
        return !Util.equals(old, entryPathUUIDs);
    }

    public void setIsIndex(Bool isIndex) {
        this.isIndex = isIndex;
    }

    @Override
    public void kill(IDEContext context) {
        // default implementation
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> map = new HashMap<>();
        map.put(PROPERTY_ENTRY_PATH_UUIDS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entryPathUUIDs))));
        map.put(PROPERTY_IS_INDEX, isIndex);
        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    protected String getQualifiedName(RQLQueryProviderNode parentNode, NodeResolver resolver, boolean useQuotation) {
        if (entryPathUUIDs.size() == 1 && entryPathUUIDs.get(0).isNIL()) {
            return "URIPath";
        }
        AbstractRoleOperationsResourceNode resourceNode = parentNode.getQueryWizard().getResourceNode(resolver);
        // With quotation the separator closes and reopens quotes. For entries a and b with isIndex
        // true this yields a"."bIndex, which ResourceEntryConfiguration wraps in outer quotes to
        // get "a"."bIndex".
        String separator = useQuotation ? "\".\"" : ".";
        if (resourceNode != null) {
            List<IDEDataStructureEntry> entryPath = RQLDataStructureEntryUtil.findEntryPath(entryPathUUIDs, resourceNode, resolver);
            return entryPath.stream()
                    .map(entry -> entry.getName().stringValue())
                    .collect(Collectors.joining(separator)) + (isIndex.isTrue() ? "Index" : "");
        }
        // Without a resource node no name can be built, so an empty string is returned.
        return "";
    }

    /**
     * Returns the text this part contributes to the RQL query of the provider.
     */
    public abstract String getQueryString(RQLQueryProviderNode parentNode, NodeResolver resolver);
}
