package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;

import java.io.File;

import ln.base_data.text.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node type specific behaviour for synchronising {@link FileSyncableIDENode} between IDE and disk.
 */
public interface IDENodeSynchronisationHandler
{
    /**
     * Import the file of the node from disk to the IDE.
     *
     * @param sourceFile File to import to the IDE.
     * @param parentNode Parent node for the new node.
     * @param newName    Name of the newly created node.
     */
    void importToIDE(File sourceFile, @Nullable FileSyncableIDENode parentNode, Identifier newName);

    /**
     * Reload the file from disk and update the properties of the node.
     *
     * @param node         Node to update.
     * @param fileMetaInfo Metadata about the file.
     * @param sourceFile   File to read.
     */
    void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile);

    /**
     * Handle a file deletion.<br>
     * This could be the whole node folder, so multiple files may need to be deleted.
     *
     * @param node         Deleted node.
     * @param fileMetaInfo Info about the deleted file.
     * @param sourceFile   Node file or Folder for the given node.
     */
    void deletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile);

    /**
     * Handle a node name change based on a filename.
     *
     * @param node         Renamed node.
     * @param newParent    Parent of the node (if different)
     * @param newName      New name for the node.
     * @param fileMetaInfo Meta-data recorded about the file.
     * @param sourceFile   Source file.
     */
    void movedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, @NotNull Identifier newName, FileMetaInfo fileMetaInfo, @NotNull File sourceFile);

    /**
     * Remove second uuid line tag from the file.
     *
     * @param sourceFile File to remove tag from.
     */
    void removeUUIDTag(File sourceFile);

    /**
     * Export the node files to the specified directory.
     *
     * @param rootDirectory Export directory.
     * @param node          Node to export files for.
     */
    boolean exportToDisk(FileSyncableIDENode node, File rootDirectory);

    /**
     * Handle a node being killed in the IDE.
     *
     * @param node          Killed node.
     * @param rootDirectory Export directory.
     */
    boolean nodeKilled(FileSyncableIDENode node, File rootDirectory);

    /**
     * Handle a node being moved in the IDE.
     *
     * @param oldParent     Old parent node.
     * @param newParent     New parent node.
     * @param rootDirectory Export directory. Filenames are kept the same as on disk.
     */
    boolean nodeMoved(FileSyncableIDENode oldParent, FileSyncableIDENode newParent, File rootDirectory);

    /**
     * Handle a node being renamed in the IDE.
     *
     * @param renamedNode   Node that was renamed.
     * @param oldName       Previous name of the node.
     * @param rootDirectory Export directory. Filenames are kept the same as on disk.
     */
    boolean nodeRenamed(FileSyncableIDENode renamedNode, Identifier oldName, File rootDirectory);
}
