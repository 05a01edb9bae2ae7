package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object implementing this interface can be used to write and read {@link IDESerializedTree}s.
 */
interface SerializedTreeCodec
{
    /**
     * Writes the specified serialized tree to the given {@link OutputStream}.
     *
     * @param out  The {@link OutputStream} to which the serialized representation has to be written
     * @param tree The {@link IDESerializedTree} to write
     * @throws IOException If any I/O error occurs
     */
    void writeContent(OutputStream out, IDESerializedTree tree) throws IOException;

    /**
     * Reads an {@link IDESerializedTree} from the given {@link InputStream}.
     *
     * @param in The {@link InputStream} from which the serialized representation has to be read
     * @return The read serialized tree
     * @throws IOException if any I/O error occurs
     */
    IDESerializedTree readContent(InputStream in) throws IOException;
}
