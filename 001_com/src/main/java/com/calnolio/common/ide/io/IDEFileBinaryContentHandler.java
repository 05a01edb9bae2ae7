/*
 * Binary codec for a serialized tree written with HessianCompression. The layout is the root ID as
 * a string, then a count of nodes, and for each node its UUID string, a count of properties, and
 * per property its name, the encoded data type and the encoded value. writeContent and readContent
 * walk this layout in the same order through the generic writeMap and readMap helpers, so any
 * change on one side must be mirrored on the other. Example: one node with one property writes a
 * string, int 1, a string, int 1, then three strings.
 */
package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.other.UUID;
import ln.base_util.HessianCompression;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;

public class IDEFileBinaryContentHandler implements SerializedTreeCodec {

    private <K, V> void writeMap(OutputStream outputStream, Map<K, V> map, RowWriter<K, V> rowWriter) throws IOException {
        // The count comes first so the reader knows how many rows follow. Entries are written in
        // the map's iteration order.
        HessianCompression.writeInt(outputStream, map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            rowWriter.writeRow(outputStream, entry.getKey(), entry.getValue());
        }
    }

    private interface RowWriter<K, V> {
        void writeRow(OutputStream outputStream, K key, V value) throws IOException;
    }

    private interface RowReader<K, V> {
        K readKey(InputStream inputStream) throws IOException;
        V readValue(InputStream inputStream) throws IOException;
    }

    private <K, V> Map<K, V> readMap(InputStream inputStream, RowReader<K, V> rowReader) throws IOException {
        final int size = HessianCompression.readNextInt(inputStream);
        // The map is presized to the count read, and a key read twice keeps the later value.
        final Map<K, V> map = new UnifiedMap<>(size);
        try {
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before its value,
                // matching the write order.
                map.put(rowReader.readKey(inputStream), rowReader.readValue(inputStream));
            }
        } catch (IOException ex) {
            throw wrapException(ex);
        }
        return map;
    }

    @Override
    public void writeContent(OutputStream outputStream, IDESerializedTree serializedTree) throws IOException {
        HessianCompression.writeString(outputStream, serializedTree.getRootID().encode());

        writeMap(outputStream, serializedTree.getSerializedProperties(), (RowWriter<UUID, Map<String, Data>>) (stream, uuid, stringDataMap) -> {
            HessianCompression.writeString(stream, uuid.encode());
            writeMap(stream, stringDataMap, (rowStream, propertyName, data) -> {
                HessianCompression.writeString(rowStream, propertyName);
                // The type is written before the value because the reader needs the type to decode
                // the value.
                HessianCompression.writeString(stream, DataUtils.encodeDataType(data.getDataType()));
                HessianCompression.writeString(stream, data.encode());
            });
        });
    }

    @Override
    public IDESerializedTree readContent(InputStream inputStream) throws IOException {
        final UUID rootID = UUID.fromString(HessianCompression.readString(inputStream));

        final Map<UUID, Map<String, Data>> serializedProperties = readMap(inputStream, new RowReader<UUID, Map<String, Data>>() {
            @Override
            public UUID readKey(InputStream inputStream) throws IOException {
                return UUID.fromString(HessianCompression.readString(inputStream));
            }

            @Override
            public Map<String, Data> readValue(InputStream inputStream) throws IOException {
                RowReader<String, Data> rowReader = new RowReader<String, Data>() {
                    @Override
                    public String readKey(InputStream inputStream) throws IOException {
                        return HessianCompression.readString(inputStream);
                    }

                    @Override
                    public Data readValue(InputStream inputStream) throws IOException {
                        // The receiver expression is evaluated before the argument, so the type
                        // string is read first and the value string second, matching writeContent.
                        return DataUtils.decodeDataType(HessianCompression.readString(inputStream)).decode(HessianCompression.readString(inputStream));
                    }
                };
                return readMap(inputStream, rowReader);
            }
        });

        return new IDESerializedTree(rootID, serializedProperties);
    }

    private static IOException wrapException(IOException ex) {
        return ex;
    }
}
