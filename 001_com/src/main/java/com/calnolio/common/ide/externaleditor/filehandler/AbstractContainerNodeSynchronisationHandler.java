/*
 * Keeps a container node in step with two Java files on disk: a resource file named after the
 * node, such as Order.java, and a container file with an underscore prefix, such as _Order.java,
 * inside a _message subdirectory next to it. IDE-side export, delete, move and rename apply the
 * same operation to both files, creating _message first where a file is written or moved into it.
 * Disk events are told apart by the type tag stored in each file's meta info. Reload, move and
 * delete act only on a resource file, and move and delete then carry the container file along.
 * Subclasses supply the text of each file through getSourceCode and getContainerSourceCode.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisation;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisationUtil;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.io.File;

import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronisation handler for a {@link FileSyncableIDENode} which saves a resource type file and an additional message
 * directory containing the container.
 * 
 * @param <T> Type of the {@link FileSyncableIDENode}.
 */
public abstract class AbstractContainerNodeSynchronisationHandler<T extends FileSyncableIDENode> extends AbstractFileIDENodeSynchronisationHandler<T>
{
    /**
     * Type tags written into each file's meta info by createMetaInfo and read back through
     * getFileType, so a disk event can tell the resource file from the container file.
     */
    private static final String RESOURCE_TYPE = "RESOURCE";
    private static final String CONTAINER_TYPE = "CONTAINER";

    /**
     * Node property that reloadFileFromDisk updates through a PropertyChangeAction when the
     * resource file's text differs from getSourceCode.
     */
    private final String propertyName;

    public AbstractContainerNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler, String propertyName)
    {
        super(ideContext, fileMetaInfoHandler);
        this.propertyName = propertyName;
    }

    /**
     * Only resource files are reloaded; an edited container file is ignored here. A null read
     * becomes VarChar.NIL, so an unreadable file is still compared and the property is set to NIL
     * if it differs. The cast to T is unchecked, so the node must be of the handler's type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File file)
    {
        if (isResourceType(fileMetaInfo))
        {
            String readSourceCode = readSourceCode(file);
            VarChar reloadedSourceCode = readSourceCode == null ? VarChar.NIL : VarChar.valueOf(readSourceCode);
            if (!reloadedSourceCode.equals(getSourceCode((T)node)))
            {
                ideContext.getActionHandler()
                    .executeAction(ideContext, new PropertyChangeAction(ideContext, node, propertyName, reloadedSourceCode));
            }
        }
    }

    /**
     * If the message directory doesn't exist create it.
     * 
     * @param node Container node holding the message directory.
     * @param messageDirectory Directory for storing the container files.
     */
    static void ensureMessageDirectory(FileSyncableIDENode node, File messageDirectory)
    {
        if (!messageDirectory.exists())
        {
            PackageNodeSynchronisationHandler.createDirectory(node, messageDirectory, true);
        }
    }

    /**
     * @param node Container node.
     * @return Java source code for the resource type file.
     */
    protected abstract VarChar getSourceCode(T node);

    /**
     * @param node Container node.
     * @return Java source code for the container file.
     */
    protected abstract String getContainerSourceCode(T node);

    /**
     * Override to prevent the file from being moved.
     * 
     * @param node Node to be checked.
     * @return Always True.
     */
    protected boolean isMovable(FileSyncableIDENode node)
    {
        return true;
    }

    /**
     * Each result is stored before they are combined, so the container file is written even if the
     * resource file fails. For node Order this writes directory/Order.java tagged RESOURCE and
     * directory/_message/_Order.java tagged CONTAINER.
     */
    @Override
    protected boolean exportToDisk(File directory, T node)
    {
        File sourceFile = new File(directory, getSourceFileName(node));
        boolean sourceFileWritten = exportFile(sourceFile, createMetaInfo(node, RESOURCE_TYPE), getSourceCode(node).stringValue());

        File containerDirectory = new File(directory, "_message");
        ensureMessageDirectory(node, containerDirectory);
        File containerFile = new File(containerDirectory, getMessageFileName(node));
        boolean containerFileWritten = exportFile(containerFile, createMetaInfo(node, CONTAINER_TYPE), getContainerSourceCode(node));
        return sourceFileWritten && containerFileWritten;
    }

    /**
     * Both deletes are attempted even if the first fails; the _message directory itself is left in
     * place.
     */
    @Override
    protected boolean deleteFiles(File directory, T node)
    {
        File sourceFile = new File(directory, getSourceFileName(node));
        boolean sourceFileDeleted = deleteFile(sourceFile.toPath());

        File containerDirectory = new File(directory, "_message");
        File containerFile = new File(containerDirectory, getMessageFileName(node));
        boolean containerFileDeleted = deleteFile(containerFile.toPath());
        return sourceFileDeleted && containerFileDeleted;
    }

    /**
     * The resource file moves between the two directories and the container file between their
     * _message subdirectories, with the target _message created first; true only if both moves
     * succeed.
     */
    @Override
    protected boolean moveFiles(File oldDirectory, File newDirectory, T node)
    {
        boolean sourceFileMoved = moveFile(oldDirectory, newDirectory, getSourceFileName(node));
        File oldContainerDirectory = new File(oldDirectory, "_message");
        File newContainerDirectory = new File(newDirectory, "_message");
        ensureMessageDirectory(node, newContainerDirectory);
        boolean containerFileMoved = moveFile(oldContainerDirectory, newContainerDirectory, getMessageFileName(node));
        return sourceFileMoved && containerFileMoved;
    }

    /**
     * The new names follow the same pattern as the getters: newName Invoice gives Invoice.java and
     * _message/_Invoice.java.
     */
    @Override
    protected boolean renameFiles(File directory, T node, Identifier newName)
    {
        boolean sourceFileRenamed = renameFile(directory, newName.stringValue() + ".java", getSourceFileName(node));
        boolean containerFileRenamed = renameFile(new File(directory, "_message"), "_" + newName.stringValue() + ".java", getMessageFileName(node));
        return sourceFileRenamed && containerFileRenamed;
    }

    /**
     * Both file names come from the same node name, so the two checks agree. The result is false
     * only when the file lies outside the node's expected directory and its name still matches
     * newName. For node Order, Order.java found elsewhere with newName Order gives false; in the
     * expected directory it gives true.
     */
    @Override
    protected boolean isFileRenamed(FileSyncableIDENode node, FileSyncableIDENode parentNode, Identifier newName, FileMetaInfo fileMetaInfo, File sourceFile)
    {
        ExternalEditorSynchronisation synchronisation = ideContext.getEditorSynchronisation();
        assert synchronisation != null;
        File expectedSourceFileDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, synchronisation.getBaseDirectory().toFile());
        boolean sourceFileMovedToOtherDirectory = !sourceFile.getParentFile().equals(expectedSourceFileDirectory);
        boolean sourceFileNameUnchanged = sourceFileMovedToOtherDirectory && getSourceFileName(node).equals(newName.stringValue() + ".java");
        boolean messageFileNameUnchanged = sourceFileMovedToOtherDirectory && getMessageFileName(node).equals("_" + newName.stringValue() + ".java");
        return !messageFileNameUnchanged && !sourceFileNameUnchanged;
    }

    /**
     * Reacts only to a moved resource file, and only when isMovable allows it; the container file
     * then follows it.
     */
    @Override
    protected void fileMovedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, FileMetaInfo fileMetaInfo, @NotNull File sourceFile)
    {
        if (!isResourceType(fileMetaInfo))
        {
            return;
        }

        if (!isMovable(node))
        {
            return;
        }

        ExternalEditorSynchronisation synchronisation = ideContext.getEditorSynchronisation();
        assert synchronisation != null;
        // Resolved before super.fileMovedOnDisk, so it reflects the node's position prior to that
        // call, where the container file still lies.
        File oldDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, synchronisation.getBaseDirectory().toFile());

        File oldContainerDirectory = new File(oldDirectory, "_message");
        // A new parent that is not a PackageNode is passed on as null, and then the UUID tag is
        // stripped from the old container file before it moves.
        FileSyncableIDENode newParentIsPackageNode = newParent instanceof PackageNode ? newParent : null;
        super.fileMovedOnDisk(node, newParentIsPackageNode, fileMetaInfo, sourceFile);
        String containerFileName = getMessageFileName(node);
        if (newParentIsPackageNode == null)
        {
            removeUUIDTag(new File(oldContainerDirectory, containerFileName));
        }
        // The target _message folder is taken from the moved file's location on disk, not from the
        // node.
        File newContainerDirectory = new File(sourceFile.getParentFile(), "_message");
        ensureMessageDirectory(node, newContainerDirectory);
        moveFile(oldContainerDirectory, newContainerDirectory, containerFileName);
    }

    @Override
    protected boolean fileRenamedOnDisk(@NotNull FileSyncableIDENode node, @NotNull Identifier newName, FileMetaInfo fileMetaInfo, File sourceFile)
    {
        boolean result = false;
        boolean isAutoGeneratedPackage = PackageNodeSynchronisationHandler.isAutoGeneratedPackage(sourceFile.getParentFile());
        if (!isAutoGeneratedPackage && sourceFile.getName().endsWith(".java"))
        {
            // Captured before super.fileRenamedOnDisk, so the existing container file can still be
            // found if that call changes the node name.
            String oldContainerFileName = getMessageFileName(node);
            result = super.fileRenamedOnDisk(node, newName, fileMetaInfo, sourceFile);
            // This is the "_message" folder next to the resource file.
            File oldContainerDirectory = new File(sourceFile.getParentFile(), "_message");
            renameFile(oldContainerDirectory, oldContainerFileName, getMessageFileName(node));
        }
        return result;
    }

    @Override
    protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile)
    {
        // Deleting only the container file is ignored here; a resource file deletion also removes
        // its container file.
        if (!isResourceType(fileMetaInfo))
        {
            return;
        }

        super.fileDeletedOnDisk(node, fileMetaInfo, sourceFile);
        // For node Order this removes _message/_Order.java beside the deleted resource file.
        File oldContainerDirectory = new File(sourceFile.getParentFile(), "_message");
        deleteFile(new File(oldContainerDirectory, getMessageFileName(node)).toPath());
    }

    private boolean isResourceType(FileMetaInfo fileMetaInfo)
    {
        return RESOURCE_TYPE.equals(getFileType(fileMetaInfo));
    }

    private String getSourceFileName(@NotNull FileSyncableIDENode node)
    {
        return node.getNodeName()
                .stringValue() + ".java";
    }

    private String getMessageFileName(@NotNull FileSyncableIDENode node)
    {
        return "_" + node.getNodeName()
                .stringValue() + ".java";
    }
}
