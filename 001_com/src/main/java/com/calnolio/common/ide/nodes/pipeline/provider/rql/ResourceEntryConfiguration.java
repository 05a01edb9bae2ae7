/*
 * Describes one resource entry selectable in the RQL wizard. On top of the entry path and index
 * flag from QueryConfigurationPart, it holds whether the entry is used and an optional alias.
 * getQueryString emits the quoted qualified name with an AS clause. Persistence extends the base
 * property map with two keys that the map constructor reads back.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class ResourceEntryConfiguration extends QueryConfigurationPart  {
    public static final String PROPERTY_USE_ENTRY = "propertyUseEntry";
    public static final String PROPERTY_ALIAS = "propertyAlias";

    private Bool useEntry;
    private Name alias;

    public ResourceEntryConfiguration(Bool useEntry, List<UUID> entryPathUUIDs, Name alias, Bool isIndex) {
        super(entryPathUUIDs, isIndex);
        this.useEntry = useEntry;
        this.alias = alias;
    }

    public ResourceEntryConfiguration(ReadableDataMap<Text, Data> propertyMap) {
        super(propertyMap);
        Map<String, Data> map = PropertyMapDataUtil.unwrapPropertyMap(propertyMap);
        useEntry = (Bool) map.get(PROPERTY_USE_ENTRY);
        alias = (Name) map.get(PROPERTY_ALIAS);
    }

    public String getQueryString(RQLQueryProviderNode parentNode, NodeResolver resolver) {
        // For entries customer and name with alias n this gives "customer"."name" AS "n"; a NIL
        // alias leaves out the AS part.
        String queryString = "\"" + getQualifiedName(parentNode, resolver, true) + "\"";
        if (!alias.isNIL()) {
            queryString += " AS \"" + alias.stringValue() + "\"";
        }
        return queryString;
    }

    public Bool getUseEntry() {
        return useEntry;
    }

    public Name getAlias() {
        return alias;
    }

    public boolean setUseEntry(Bool useEntry) {
        Bool old = this.useEntry;
        this.useEntry = useEntry;
        // Like the other setters, returns true only when the value actually changed.
        return !Util.equals(old, useEntry);
    }

    public boolean setAlias(Name alias) {
        Name old = this.alias;
        this.alias = alias;
        return !Util.equals(old, alias);
    }

    @Override
    public void kill(IDEContext context) {
        // nothing to do
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Restores the configuration from its stored property map, ignoring the context and parent
        // node.
        return (ctx, parentNode, propertyMap) -> new ResourceEntryConfiguration(propertyMap);
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        // Starts from the base map so the entry path and index keys are kept next to the two added
        // here.
        Map<String, Data> map = PropertyMapDataUtil.unwrapPropertyMap(super.getPersistentRepresentation());
        map.put(PROPERTY_USE_ENTRY, useEntry);
        map.put(PROPERTY_ALIAS, alias);
        return PropertyMapDataUtil.wrapPropertyMap(map);
    }
}
