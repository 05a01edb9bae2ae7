/*
 * Describes an HTTP-based file connection by its header switch, header list, body switch and body
 * text. It also defines HTTPHeaderData, a single key/value header row stored by the IDE as a
 * complex property. A header is saved by getPersistentRepresentation as a two-entry map wrapped
 * with PropertyMapDataUtil. It is rebuilt from that form either by the creator returned from
 * getObjectCreator or by the package-private constructor; both unwrap the same two keys and
 * require both. getBody takes a DataProvider and a NodeResolver in addition to the configuration's
 * own state.
 */
package com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public interface AbstractHTTPConnectionConfiguration extends IDEFileConnectionConfiguration {

    /**
     * Whether HTTP headers are enabled.
     */
    @NotNull
    Bool getIsHeaderEnabled();

    /**
     * A list of the HTTP Headers.
     *
     * @return a list of the HTTP Headers.
     */
    @NotNull
    List<HTTPHeaderData> getHttpHeaderList();

    /**
     * Whether the HTTP body is enabled.
     */
    @NotNull
    Bool getIsBodyEnabled();

    /**
     * Gets the body of the connection.
     *
     * @return the body of the connection.
     */
    @NotNull
    String getBody(DataProvider dataProvider, NodeResolver resolver);

    class HTTPHeaderData implements ComplexProperty<ReadableDataMap<Text, Data>> {

        public static final HTTPHeaderData EMPTY = new HTTPHeaderData(Name.NIL, VarChar.NIL);

        /**
         * These two names are the only keys of the persisted map, and the writer and both readers
         * depend on them, so renaming either makes previously saved headers unreadable.
         */
        private static final String PROPERTY_HTTP_HEADER_KEY = "propertyHTTPHeaderKey";
        private static final String PROPERTY_HTTP_HEADER_VALUE = "propertyHTTPHeaderValue";

        private Name key;
        private VarChar value;

        public HTTPHeaderData(Name key, VarChar value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Reads the same layout as fromPersistentRepresentation but without a context or parent. A
         * missing key is handed to throwMissingValueException, and the cast fixes the method
         * reference as a Function<String, Data> for computeIfAbsent.
         */
        @SuppressWarnings("unchecked")
        HTTPHeaderData(ReadableDataMap<Text, Data> persistentRepresentation) {
            Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
            this.key = (Name) propertyMap.computeIfAbsent(PROPERTY_HTTP_HEADER_KEY, (Function<String, Data>) PropertyMapDataUtil::throwMissingValueException);
            this.value = (VarChar) propertyMap.computeIfAbsent(PROPERTY_HTTP_HEADER_VALUE, (Function<String, Data>) PropertyMapDataUtil::throwMissingValueException);
        }

        public Name getKey() {
            return key;
        }

        public void setKey(Name key) {
            this.key = key;
        }

        public VarChar getValue() {
            return value;
        }

        public void setValue(VarChar value) {
            this.value = value;
        }

        @Override
        public void kill(IDEContext context) {
            //nothing to do here
        }

        @Override
        public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            // The context and parent passed to the creator are ignored, so restoring a header
            // depends only on the stored map.
            return HTTPHeaderData::fromPersistentRepresentation;
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            // A new map is built on each call from the current key and value.
            Map<String, Data> result = new HashMap<>();
            result.put(PROPERTY_HTTP_HEADER_KEY, key);
            result.put(PROPERTY_HTTP_HEADER_VALUE, value);

            return PropertyMapDataUtil.wrapPropertyMap(result);
        }

        private static HTTPHeaderData fromPersistentRepresentation(IDEContext context, IDENode parent, ReadableDataMap<Text, Data> persistentRepresentation) {
            Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);

            // Values are cast to Name and VarChar, so a map holding another Data type under either
            // key fails with a ClassCastException.
            Name key = (Name) propertyMap.computeIfAbsent(PROPERTY_HTTP_HEADER_KEY, (Function<String, Data>) PropertyMapDataUtil::throwMissingValueException);
            VarChar value = (VarChar) propertyMap.computeIfAbsent(PROPERTY_HTTP_HEADER_VALUE, (Function<String, Data>) PropertyMapDataUtil::throwMissingValueException);

            return new HTTPHeaderData(key, value);
        }
    }

}
