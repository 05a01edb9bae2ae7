package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * This implementation serializes an {@code IDESerializedTree} object directly with Java serialization.
 *
 */
public class IDEFileSerializedContentHandler implements SerializedTreeCodec {
    /** The classes a tree is made of; a stream that holds any other class is refused. */
    private static final ObjectInputFilter TREE_CLASSES = ObjectInputFilter.Config.createFilter(
            "com.calnolio.**;ln.**;calnolio.**;org.eclipse.collections.**;java.lang.*;java.util.*;java.math.*;java.time.*;!*");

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
        new ObjectOutputStream(stream).writeObject(tree);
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
        ObjectInputStream objectStream = new ObjectInputStream(stream);
        objectStream.setObjectInputFilter(TREE_CLASSES);

        try {
            return (IDESerializedTree)objectStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
