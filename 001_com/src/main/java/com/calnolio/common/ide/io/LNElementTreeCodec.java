/*
 * Serializes a tree by turning it into an XML element with IDESerializationUtil and writing that
 * element to the stream; reading parses one XML element and rebuilds the serialized tree from it.
 */
package com.calnolio.common.ide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LNElementTreeCodec implements SerializedTreeCodec
{
    LNElementTreeCodec()
    {
    }

    @Override
    public void writeContent(OutputStream out, IDESerializedTree tree) throws IOException
    {
        IDESerializationUtil.writeXmlElement(out, IDESerializationUtil.createLNElement(tree));
    }

    @Override
    public IDESerializedTree readContent(InputStream in) throws IOException
    {
        return IDESerializationUtil.serializedTree(IDESerializationUtil.readXmlElement(in));
    }
}
