/*
 * Implements each IDENodeSynchronisationHandler method as a no-op, so a subclass overrides only
 * the events it needs. The boolean methods return true, so callers see export, kill, move and
 * rename as succeeded even though nothing on disk changes.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;

import java.io.File;

import ln.base_data.text.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Convenience implementation for {@link IDENodeSynchronisationHandler} that does nothing by default.
 */
public class IDENodeSynchronisationHandlerAdapter implements IDENodeSynchronisationHandler
{

    /**
     * Creates no node, so files routed to this handler are not imported unless a subclass
     * overrides this.
     */
    @Override
    public void importToIDE(File sourceFile, FileSyncableIDENode parentNode, Identifier newName)
    {
    }

    @Override
    public void deletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile)
    {
    }

    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile)
    {
    }

    @Override
    public boolean exportToDisk(FileSyncableIDENode node, File rootDirectory)
    {
        return true;
    }

    @Override
    public void removeUUIDTag(File sourceFile)
    {
    }

    /**
     * Disk moves and renames leave the node unchanged here.
     */
    @Override
    public void movedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, @NotNull Identifier newName, FileMetaInfo fileMetaInfo, @NotNull File sourceFile)
    {
    }

    @Override
    public boolean nodeKilled(FileSyncableIDENode node, File rootDirectory)
    { return true; }

    @Override
    public boolean nodeMoved(FileSyncableIDENode oldParent, FileSyncableIDENode newParent, File rootDirectory)
    { return true; }

    @Override
    public boolean nodeRenamed(FileSyncableIDENode renamedNode, Identifier oldName, File rootDirectory)
    { return true; }
}
