package com.calnolio.common.ide.io;

import com.calnolio.common.ide.nodes.DefaultImportHandler;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Holds a serialized program: the file header with the software version as byte array and the
 * content as {@link IDESerializedTree}.
 */
public class IDESerializedProgram implements Serializable
{
    public static final String RESOURCE_KEY = "IDE_SERIALIZED_PROGRAM";

    private final byte[] bytes;
    private final IDESerializedTree tree;

    private IDESerializedProgram(byte[] bytes, IDESerializedTree tree)
    {
        this.bytes = bytes;
        this.tree = tree;
    }

    /**
     * Creates a new {@link IDEProgram} from the stored header bytes and the serialized tree.
     *
     * @return The created program
     * @throws IOException If any I/O error occurs
     */
    public IDEProgram createIDEProgram() throws IOException
    {
        // read file header from byte array
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        // The header is re-parsed from the stored bytes on every call, so each resulting program
        // gets its own header object.
        IDEFileHeader fileHeader = new IDEFileHeader(inputStream);
        // create the project node from the serialized tree
        ImportHandler importHandler = new DefaultImportHandler();
        // The root entry of the tree must describe a project node, otherwise the cast throws
        // ClassCastException.
        ProjectNode projectNode = (ProjectNode) IDESerializationUtil.createNode(tree.getSerializedProperties(), tree.getRootID(), importHandler);
        // Called only after the whole tree has been created, so the handler sees every imported
        // node before finishing.
        importHandler.importFinished();

        return new IDEProgram(fileHeader, projectNode);
    }

    /**
     * Only the header is turned into bytes here; the tree is kept as it is and is not copied.
     */
    static IDESerializedProgram serialize(IDEFileHeader ideFileHeader, IDESerializedTree tree) throws IOException
    {
        // serialize file header to byte array
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ideFileHeader.write(outputStream);
        return new IDESerializedProgram(outputStream.toByteArray(), tree);
    }
}
