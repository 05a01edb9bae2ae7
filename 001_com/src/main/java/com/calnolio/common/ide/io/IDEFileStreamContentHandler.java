package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_encode.Encodings;
import ln.base_util.HessianCompression;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;

/**
 * This implementation writes and reads the root ID and then each node one by one, with its ID and
 * serialized properties.
 *
 */
public class IDEFileStreamContentHandler implements SerializedTreeCodec {
    /**
     * Writes the content of {@code tree} to the stream directly and without file version information.
     * The stream is not closed by this method.
     *
     * @param stream The stream to write the content to
     * @param tree The tree to write
     *
     * @throws IOException If writing to the stream fails
     */
    @Override
    public void writeContent(OutputStream stream, IDESerializedTree tree) throws IOException {
        // The layout is the root ID, then the node count, then for each node its ID, its property
        // count and its key/value pairs. readContent reads in exactly this order, so both methods
        // must change together.
        tree.getRootID().streamTo(stream);
        Map<UUID, Map<String, Data>> serializedProperties = tree.getSerializedProperties();

        HessianCompression.writeInt(stream, serializedProperties.size());

        for (Map.Entry<UUID, Map<String, Data>> entry : serializedProperties.entrySet()) {
            UUID id = entry.getKey();
            id.streamTo(stream);

            HessianCompression.writeInt(stream, entry.getValue().size());
            for (Map.Entry<String, Data> property : entry.getValue().entrySet()) {
                HessianCompression.writeString(stream, property.getKey());
                // Each value streams itself and is read back through Encodings.decodeObject, which
                // must recognise its type.
                property.getValue().streamObject(stream);
            }
        }
    }

    /**
     * Reads an {@code IDESerializedTree} from the specified stream and without reading any file version information.
     *
     * @param stream The stream from which to read
     *
     * @return The contained tree
     * @throws IOException If reading from the stream fails
     */
    @Override
    public IDESerializedTree readContent(InputStream stream) throws IOException {
        UUID id = (UUID)UUID.TYPE.decode(stream);
        int size = HessianCompression.readNextInt(stream);

        // The capacity lets the map hold all entries at load factor 0.75 without resizing. For
        // example, 30 entries give 30 / 0.75 + 1 = 41.
        Map<UUID, Map<String, Data>> serializedProperties = new UnifiedMap<>((int)(size / .75f) + 1, .75f);
        for (int i = 0; i < size; i++) {
            // If a node ID repeats, the later node's properties replace the earlier ones.
            UUID mapID = (UUID)UUID.TYPE.decode(stream);
            int mapSize = HessianCompression.readNextInt(stream);
            // Sized the same way as the outer map. A count of zero gives capacity 1 and an empty
            // map.
            Map<String, Data> map = new UnifiedMap<>((int)(mapSize / .75f) + 1, .75f);

            for (int j = 0; j < mapSize; j++) {
                map.put(HessianCompression.readString(stream), (Data)Encodings.decodeObject(stream));
            }

            serializedProperties.put(mapID, map);
        }

        return new IDESerializedTree(id, serializedProperties);
    }
}
