/*
 * Keeps an RQL enum node in step with up to three .java files: a resource file in the node's
 * directory and a container and a constant container file in its "_message" subdirectory. Export,
 * delete, move and rename handle all three files, and these operations combine their results with
 * &=, so each step runs even after an earlier one fails. Disk events are driven by the enum file:
 * moving, renaming or deleting it carries the two message files along. Reloading from disk does
 * nothing.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisation;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisationUtil;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.io.File;

import ln.base_data.text.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RQLEnumNodeSynchronisationHandler extends AbstractFileIDENodeSynchronisationHandler<RQLEnumIDENode> {

    /**
     * ENUM tags the resource file and CONTAINER tags the two message files; move and delete events
     * act only on ENUM-tagged files.
     */
    private static final String ENUM_FILE_TYPE = "ENUM";
    private static final String CONTAINER_FILE_TYPE = "CONTAINER";


    public RQLEnumNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
        super(ideContext, fileMetaInfoHandler);
    }


    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo metaInfo, File file) {
        // reloading RQL enums from disk is not supported
    }

    //*** EXPORT ***//

    @Override
    protected boolean exportToDisk(File directory, RQLEnumIDENode node) {
        File messageDirectory = new File(directory, "_message");
        // ensure the message directory exists if needed
        AbstractContainerNodeSynchronisationHandler.ensureMessageDirectory(node, messageDirectory);
        // A part whose source code is null is skipped and counts as success, so a node without
        // container code still exports successfully.
        boolean success = exportIfPresent(directory, createMetaInfo(node, ENUM_FILE_TYPE), getResourceFileName(node), node.createRQLSourceCode("This will be replaced automatically later"));
        success &= exportIfPresent(messageDirectory, createMetaInfo(node, CONTAINER_FILE_TYPE), getContainerFileName(node), node.createContainerSourceCode());
        success &= exportIfPresent(messageDirectory, createMetaInfo(node, CONTAINER_FILE_TYPE), getConstantContainerFileName(node), node.createConstantContainerSourceCode());
        return success;
    }

    //*** FILE OPERATIONS ***//

    @Override
    protected boolean deleteFiles(File directory, RQLEnumIDENode node) {
        File messageDirectory = new File(directory, "_message");
        // resource file
        boolean success = deleteFile(new File(directory, getResourceFileName(node)).toPath());
        // container file
        success &= deleteFile(new File(messageDirectory, getContainerFileName(node)).toPath());
        // constant container file
        success &= deleteFile(new File(messageDirectory, getConstantContainerFileName(node)).toPath());
        return success;
    }

    @Override
    protected boolean moveFiles(File removalDirectory, File insertionDirectory, RQLEnumIDENode node) {
        File removalMessageDirectory = new File(removalDirectory, "_message");
        File insertionMessageDirectory = new File(insertionDirectory, "_message");
        // The target "_message" directory is ensured before any file is moved into it.
        AbstractContainerNodeSynchronisationHandler.ensureMessageDirectory(node, insertionMessageDirectory);
        // resource file
        boolean success = moveFile(removalDirectory, insertionDirectory, getResourceFileName(node));
        // container file
        success &= moveFile(removalMessageDirectory, insertionMessageDirectory, getContainerFileName(node));
        // constant container file
        success &= moveFile(removalMessageDirectory, insertionMessageDirectory, getConstantContainerFileName(node));
        return success;
    }

    @Override
    protected boolean renameFiles(File directory, RQLEnumIDENode node, Identifier newIdentifier) {
        File messageDirectory = new File(directory, "_message");
        // resource file
        boolean success = renameFile(directory, newIdentifier.stringValue() + ".java", getResourceFileName(node));
        // container file
        success &= renameFile(messageDirectory, "_" + newIdentifier.stringValue() + ".java", getContainerFileName(node));
        // constant container file
        success &= renameFile(messageDirectory, "_" + newIdentifier.stringValue() + "Constant.java", getConstantContainerFileName(node));
        return success;
    }

    //*** METHOD OVERRIDES ***//

    @Override
    protected boolean isFileRenamed(FileSyncableIDENode node, FileSyncableIDENode newParentNode, Identifier newName, FileMetaInfo metaInfo, File file) {
        ExternalEditorSynchronisation editorSynchronisation = ideContext.getEditorSynchronisation();
        assert editorSynchronisation != null;
        boolean resourceNameOkay = false;
        boolean containerNameOkay = false;
        boolean constantContainerNameOkay = false;
        // see if have been moved
        boolean moved = !file.getParentFile().equals(ExternalEditorSynchronisationUtil.resolveDirectory(node, editorSynchronisation.getBaseDirectory().toFile()));
        if (moved) {
            // if yes, check to see if the given name (without extension) matches the node file name
            resourceNameOkay = getResourceFileName(node).equals(newName.stringValue() + ".java");
            containerNameOkay = getContainerFileName(node).equals("_" + newName.stringValue() + ".java");
            constantContainerNameOkay = getConstantContainerFileName(node).equals("_" + newName.stringValue() + "Constant.java");
        }
        // Unmoved files always count as renamed. A moved file counts as renamed only if its name
        // matches none of the node's three current file names, so a plain move keeping the name is
        // not treated as a rename.
        return !containerNameOkay && !resourceNameOkay && !constantContainerNameOkay;
    }

    @Override
    protected void fileMovedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParentNode, FileMetaInfo metaInfo, @NotNull File newLocation) {
        if (isFileType(metaInfo, ENUM_FILE_TYPE)) {
            ExternalEditorSynchronisation externalEditorSynchronisation = ideContext.getEditorSynchronisation();
            assert externalEditorSynchronisation != null;

            // The old directory is taken before super.fileMovedOnDisk, so any change super makes
            // to the node does not affect where the message files are moved from.
            File oldBaseDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, externalEditorSynchronisation.getBaseDirectory().toFile());
            File oldMessageDirectory = new File(oldBaseDirectory, "_message");
            // Only a package node is accepted as the new parent; any other parent is replaced by
            // null.
            newParentNode = newParentNode instanceof PackageNode ? newParentNode : null;
            // call super method
            super.fileMovedOnDisk(node, newParentNode, metaInfo, newLocation);
            String containerFileName = getContainerFileName(node);
            String constantContainerFileName = getConstantContainerFileName(node);
            // if the new parent node is null, remove the UUID tag from the old files
            if (newParentNode == null) {
                removeUUIDTag(new File(oldMessageDirectory, containerFileName));
                removeUUIDTag(new File(oldMessageDirectory, constantContainerFileName));
            }
            // move the container file into the new message directory
            File newMessageDirectory = new File(newLocation.getParentFile(), "_message");
            AbstractContainerNodeSynchronisationHandler.ensureMessageDirectory(node, newMessageDirectory);
            moveFile(oldMessageDirectory, newMessageDirectory, containerFileName);
            // move the constant container file as well
            moveFile(oldMessageDirectory, newMessageDirectory, constantContainerFileName);
        }
    }

    @Override
    protected boolean fileRenamedOnDisk(@NotNull FileSyncableIDENode node, @NotNull Identifier newName, FileMetaInfo metaInfo, File file) {
        // only java files outside of auto-generated packages
        if (!(PackageNodeSynchronisationHandler.isAutoGeneratedPackage(file.getParentFile()) && file.getName().endsWith(".java")) && file.getName().endsWith(".java")) {
            // actual file name
            String containerFileName = getContainerFileName(node);
            String constantContainerFileName = getConstantContainerFileName(node);
            // make sure name is correct inside the file
            boolean renamed = super.fileRenamedOnDisk(node, newName, metaInfo, file);
            File messageDirectory = new File(file.getParentFile(), "_message");
            // adjust names
            renameFile(messageDirectory, containerFileName, getContainerFileName(node));
            renameFile(messageDirectory, constantContainerFileName, getConstantContainerFileName(node));
            // Only the result of super is returned; the message file renames do not affect it.
            return renamed;
        }
        return false;
    }

    @Override
    protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo metaInfo, File file) {
        // only handle the enum file itself
        if (isFileType(metaInfo, ENUM_FILE_TYPE)) {
            // After the base class handles the enum file, the container files are deleted from the
            // "_message" directory beside it; their delete results are ignored.
            super.fileDeletedOnDisk(node, metaInfo, file);
            File messageDirectory = new File(file.getParentFile(), "_message");
            // delete container and constant container file as well
            deleteFile(new File(messageDirectory, getContainerFileName(node)).toPath());
            deleteFile(new File(messageDirectory, getConstantContainerFileName(node)).toPath());
        }
    }

    //*** INTERNAL METHODS ***//

    private boolean exportIfPresent(File targetDirectory, FileMetaInfo targetMetaInfo, String fileName, @Nullable String sourceCode) {
        // Null source code means that part is not produced for this node, so nothing is written
        // and true is returned.
        if (sourceCode == null) {
            return true;
        } else {
            File targetFile = new File(targetDirectory, fileName);
            return exportFile(targetFile, targetMetaInfo, sourceCode);
        }
    }

    private String getResourceFileName(@NotNull FileSyncableIDENode node) {
        return RQLEnumIDENode.getResourceClassName(node) + ".java";
    }

    private String getContainerFileName(@NotNull FileSyncableIDENode node) {
        return RQLEnumIDENode.getContainerClassName(node) + ".java";
    }

    private String getConstantContainerFileName(@NotNull FileSyncableIDENode node) {
        return RQLEnumIDENode.getConstantContainerClassName(node) + ".java";
    }
}
