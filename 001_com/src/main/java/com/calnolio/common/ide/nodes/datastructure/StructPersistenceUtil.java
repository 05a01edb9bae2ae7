/*
 * Converts struct field values between three forms: persistent Data, ListBasedStruct values with
 * plain lists, and execution-time objects built through a class loader. Each method handles Data,
 * struct and list cases, and recurses into list elements. toPersistentValue and
 * fromPersistentValue are meant to be inverses, with Unknown.NIL standing for an absent value.
 */
package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.source.api.struct.W_Struct;

@SuppressWarnings("WeakerAccess")
public class StructPersistenceUtil {

    private StructPersistenceUtil() {
        assert false : "Not meant to be instantiated!";
    }

    /**
     * Data and null pass through unchanged. Structs convert themselves using the shared cache,
     * iterables become observable lists converted element by element, and any other value throws
     * IllegalStateException.
     */
    static Object toExecutionValue(Object value, ClassLoader classLoader, Map<UUID, W_Struct> localStructCache) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        if (value instanceof Data || value == null) {
            return value;
        } else if (value instanceof ListBasedStruct) {
            return ((ListBasedStruct) value).toExecutionValue(classLoader, localStructCache);
        } else if (value instanceof Iterable) {
            W_ObservableList result = W_ObservableList.of();
            for (Object element : (Iterable) value) {
                result.inject(toExecutionValue(element, classLoader, localStructCache));
            }
            return result;
        } else {
            throw new IllegalStateException("Invalid value: " + value);
        }
    }

    /**
     * Unsupported values become Unknown.NIL, which fromPersistentValue turns back into null.
     */
    static Data toPersistentValue(Object value) {
        if (value instanceof Data) {
            return (Data) value;
        } else if (value instanceof ListBasedStruct) {
            return ((ListBasedStruct) value).toPersistent();
        } else if (value instanceof Iterable) {
            return ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable((Iterable<?>) value)
                    .map(StructPersistenceUtil::toPersistentValue)));
        } else {
            return Unknown.NIL;
        }
    }

    /**
     * Maps become structs and lists are converted element by element. Values of the Unknown type
     * give null, and any other Data is returned as it is.
     */
    static Object fromPersistentValue(ImportHandler importHandler, Data persistentValue) {
        if (persistentValue instanceof ReadableDataMap) {
            return ListBasedStruct.fromPersistent(importHandler, PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) persistentValue));
        } else if (persistentValue instanceof ReadableDataList) {
            return W_ObservableList.of(PropertyMapDataUtil.fromReadableDataList(
                    (ReadableDataList) persistentValue,
                    persistentValuePart -> fromPersistentValue(importHandler, persistentValuePart)));
        } else if (persistentValue.getDataType() == Unknown.TYPE) {
            return null;
        } else {
            return persistentValue;
        }
    }
}
