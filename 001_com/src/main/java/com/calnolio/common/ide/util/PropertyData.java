/*
 * Typed access to property maps from String to Data for persistence. Readers look up a key and
 * accept the stored value only when its DataType equals the expected one. Otherwise they return a
 * fallback, the type's NIL by default, or throw a supplied exception. Enum readers resolve stored
 * text with Enum.valueOf. Converters turn enums, media documents and reference lists into Data
 * values for storage, and NIL stands for null or empty.
 */
package com.calnolio.common.ide.util;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertyData {

    private PropertyData() {
        throw new AssertionError();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Raw data as stored in the property maps
    // -----------------------------------------------------------------------------------------------------------------

    @NotNull
    public static <T extends Data> T get(@NotNull DataType<T> dataType, @NotNull Map<String, Data> properties, @Nullable String key) {
        // A missing key and a value of another type both yield NIL, so callers cannot tell them
        // apart.
        return getOrDefault(dataType, properties, key, dataType.NIL());
    }

    @NotNull
    public static <K extends Data> ReadableDataList<K> getReadableDataList(@NotNull Map<String, Data> properties, @Nullable String key) {
        return getReadableDataListOrDefault(properties, key, ReadableDataList.GENERIC_NIL());
    }

    @NotNull
    public static <T extends Data, C extends Collection<T>> C fillCollection(@NotNull Map<String, Data> properties, @Nullable String key, @NotNull C collection) {
        // Items are added to the given collection, which is changed in place and returned.
        for (T item : PropertyData.<T>getReadableDataList(properties, key)) {
            collection.add(item);
        }
        return collection;
    }

    @NotNull
    public static <E extends Enum<E>, T extends UnicodeData<? extends Data>> E getEnum(@NotNull Class<E> enumType, @NotNull DataType<T> typeInfo, @NotNull Map<String, Data> properties, @Nullable String key) {
        // Unlike getEnumOrDefault, text that names no constant of enumType throws
        // IllegalArgumentException from Enum.valueOf.
        return Enum.valueOf(enumType, get(typeInfo, properties, key).stringValue());
    }

    public static <K extends IDENode, V extends AbstractIDENode & IDENodeListener> void loadReferenceComplexPropertyList(Map<String, Data> properties, String key, List<NodeReferenceComplexProperty<K>> dst, ImportHandler handler, V ide) {
        // Each stored map becomes one NodeReferenceComplexProperty built with handler and ide and
        // appended to dst in list order. Existing entries in dst are kept.
        ReadableDataList<ReadableDataMap> refList = get(ReadableDataList.TYPE, properties, key);
        for (ReadableDataMap data : refList) {
            NodeReferenceComplexProperty<K> ref = new NodeReferenceComplexProperty<>(handler, ide, data);
            dst.add(ref);
        }
    }

    public static <K extends IDENode> void fillReferenceComplexPropertyList(List<NodeReferenceComplexProperty<K>> src, Map<String, Data> properties, String key) {
        // The inverse of loadReferenceComplexPropertyList: each reference's persistent
        // representation is stored as one list under key, replacing any earlier value.
        IList<ReadableDataMap> referenceData = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(src).map(NodeReferenceComplexProperty::getPersistentRepresentation));
        properties.put(key, ReadableDataList.valueOf(referenceData));
    }

    @NotNull
    public static <T extends Data> T getOrDefault(@Nullable DataType<T> dataType, @NotNull Map<String, Data> properties, @Nullable String key, @NotNull T fallback) {
        Data data = properties.get(key);
        // The match is an exact DataType equality, so a value stored with another type is treated
        // as if the key were absent.
        return data != null && data.getDataType().equals(dataType) ? (T) data : fallback;
    }

    @NotNull
    public static <K extends Data> ReadableDataList<K> getReadableDataListOrDefault(@NotNull Map<String, Data> properties, @Nullable String key, @NotNull ReadableDataList<K> fallback) {
        Data data = properties.get(key);
        // Only the list type is checked, not the element type, so K is an unchecked assumption by
        // the caller.
        return data != null && data.getDataType().equals(ReadableDataList.TYPE) ? (ReadableDataList<K>) data : fallback;
    }

    public static <E extends Enum<E>, T extends UnicodeData<? extends Data>> E getEnumOrDefault(@NotNull DataType<T> dataType, @NotNull Map<String, Data> properties, @Nullable String key, E fallback) {
        // The enum class is taken from fallback inside PropertyObject.toEnumOrDefault, so fallback
        // must not be null here, while a NIL value returns it directly.
        T data = get(dataType, properties, key);
        return toEnumOrDefault(data, fallback);
    }

    public static <E extends Enum<E>, T extends UnicodeData<? extends Data>> E getEnumOrDefault(@NotNull Class<E> enumType, @NotNull DataType<T> dataType, @NotNull Map<String, Data> properties, @Nullable String key, E fallback) {
        // This overload takes the enum class explicitly, so fallback may be null, and unknown text
        // also yields the fallback.
        UnicodeData data = get(dataType, properties, key);
        if (data.isNIL()) {
            return fallback;
        }
        try {
            return Enum.valueOf(enumType, data.stringValue());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static <K extends Data, V extends Data> ReadableDataMap<K, V> getReadableDataMap(@NotNull Map<String, Data> properties, String key) {
        return getReadableDataMapOrDefault(properties, key, ReadableDataMap.GENERIC_NIL());
    }

    public static <K extends Data, V extends Data> ReadableDataMap<K, V> getReadableDataMapOrDefault(@NotNull Map<String, Data> properties, String key, ReadableDataMap<K, V> fallback) {
        return getOrDefault(ReadableDataMap.TYPE, properties, key, fallback);
    }

    @NotNull
    static <T extends Data, X extends Throwable> T getOrThrow(@Nullable DataType<T> dataType, @NotNull Map<String, Data> properties, @Nullable String key, @NotNull Supplier<? extends X> exceptionSupplier) throws X {
        Data data = properties.get(key);
        if (data != null && data.getDataType().equals(dataType)) {
            return (T) data;
        }
        throw exceptionSupplier.get();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Conversions between java data and persistent properties
    // -----------------------------------------------------------------------------------------------------------------

    public static Binary toBinary(@Nullable MediaDocument document) {
        // A null or empty document is stored as Binary.NIL; toMediaDocument turns NIL back into a
        // new empty document.
        return document == null || document.isEmpty() ? Binary.NIL : Binary.valueOf(MediaPartExternalizer.toByteArray(document));
    }

    @NotNull
    public static <E extends Enum<E>> Name toName(@Nullable E value) {
        // The constant's name() is stored, so it can be read back through the getEnum readers.
        return value == null ? Name.NIL : Name.valueOf(value.name());
    }

    @NotNull
    public static <E extends Enum<E>> E toEnumOrDefault(@NotNull UnicodeData data, @NotNull E fallback) {
        return data.isNIL() ? fallback : PropertyObject.toEnumOrDefault(data.stringValue(), fallback);
    }

    @NotNull
    public static MediaDocument toMediaDocument(@NotNull Binary data) {
        // The cast assumes the bytes were written by toBinary from a MediaDocument.
        return data.isNIL() ? new MediaDocument() : (MediaDocument) MediaPartExternalizer.toMediaPart(data.getBytes());
    }

}
