/*
 * Keeps a node in step with two Java files in one directory: a root file named after the node,
 * such as Order.java, and a builder file with a Builder suffix, such as OrderBuilder.java. Each
 * file's meta info carries a ROOT or BUILDER tag, which reload uses to pick the property to
 * update. IDE-side export, delete, move and rename apply the same operation to both files. A disk
 * event on either file goes to the base class for the node, and the handler then repeats it on the
 * other file so the pair stays together.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisation;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisationUtil;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.rest.schema.CompilableRQLSchemaNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.io.File;

import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronisation handler for {@link CompilableRQLSchemaNode}.
 * Exports two java files: the root and the builder.
 *
 */
public class CompilableRQLSchemaNodeSynchronisationHandler extends AbstractFileIDENodeSynchronisationHandler<CompilableRQLSchemaNode>
{

    /**
     * Tags stored in each file's meta info; a file with neither tag is ignored by reload, move,
     * rename and delete.
     */
    private static final String ROOT_TYPE = "ROOT";
    private static final String BUILDER_TYPE = "BUILDER";

    public CompilableRQLSchemaNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler)
    {
        super(ideContext, fileMetaInfoHandler);
    }

    /**
     * Each tag maps to its own node property, and the update runs only when the file text differs
     * from that property's current value.
     */
    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File file)
    {
        if (isFileType(fileMetaInfo, ROOT_TYPE))
        {
            String reloadedSourceCode = readSourceCode(file);
            if (!reloadedSourceCode.equals(((CompilableRQLSchemaNode)node).getRootSourceCode().stringValue()))
            {
                ideContext.getActionHandler().executeAction(ideContext,
                        new PropertyChangeAction(ideContext, node, "propertyIMDBRootSourceCode", VarChar.valueOf(reloadedSourceCode)));
            }
        }
        else if (isFileType(fileMetaInfo, BUILDER_TYPE))
        {
            String reloadedSourceCode = readSourceCode(file);
            if (!reloadedSourceCode.equals(((CompilableRQLSchemaNode)node).getBuilderSourceCode().stringValue()))
            {
                ideContext.getActionHandler().executeAction(ideContext,
                        new PropertyChangeAction(ideContext, node, "propertyIMDBBuilderSourceCode", VarChar.valueOf(reloadedSourceCode)));
            }
        }
    }

    /**
     * Both writes are attempted even if the root file fails; true only if both succeed.
     */
    @Override
    protected boolean exportToDisk(File directory, CompilableRQLSchemaNode node)
    {
        File sourceFile = new File(directory, getRootFileName(node));
        boolean sourceFileWritten = exportFile(sourceFile, createMetaInfo(node, ROOT_TYPE), node.getRootSourceCode().stringValue());
        sourceFile = new File(directory, getBuilderFileName(node));
        boolean builderFileWritten = exportFile(sourceFile, createMetaInfo(node, BUILDER_TYPE), node.getBuilderSourceCode().stringValue());
        return sourceFileWritten && builderFileWritten;
    }

    @Override
    protected boolean deleteFiles(File directory, CompilableRQLSchemaNode node)
    {
        File sourceFile = new File(directory, getRootFileName(node));
        boolean sourceFileDeleted = deleteFile(sourceFile.toPath());
        sourceFile = new File(directory, getBuilderFileName(node));
        boolean builderFileDeleted = deleteFile(sourceFile.toPath());
        return sourceFileDeleted && builderFileDeleted;
    }

    /**
     * Both files live in the same directory, so moves, deletes and renames touch no subfolder.
     */
    @Override
    protected boolean moveFiles(File oldDirectory, File newDirectory, CompilableRQLSchemaNode node)
    {
        boolean rootFileMoved = moveFile(oldDirectory, newDirectory, getRootFileName(node));
        boolean builderFileMoved = moveFile(oldDirectory, newDirectory, getBuilderFileName(node));
        return rootFileMoved && builderFileMoved;
    }

    @Override
    protected boolean renameFiles(File directory, CompilableRQLSchemaNode node, Identifier newName)
    {
        boolean rootFileRenamed = renameFile(directory, newName.stringValue()+".java", getRootFileName(node));
        boolean builderFileRenamed = renameFile(directory, newName.stringValue()+"Builder.java", getBuilderFileName(node));
        return rootFileRenamed && builderFileRenamed;
    }

    /**
     * True only when newName matches neither file. For node Order, newName Order matches the root
     * file and gives false, while newName Invoice gives true.
     */
    @Override
    protected boolean isFileRenamed(FileSyncableIDENode node, FileSyncableIDENode parentNode, Identifier newName, FileMetaInfo fileMetaInfo, File file)
    {
        boolean sourceFileRenamed = !getRootFileName(node).equals(newName.stringValue()+".java");
        boolean builderFileRenamed = !getBuilderFileName(node).equals(newName.stringValue()+"Builder.java");
        return sourceFileRenamed && builderFileRenamed;
    }

    @Override
    protected void fileMovedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, FileMetaInfo fileMetaInfo, @NotNull File file)
    {
        boolean isRootType = isFileType(fileMetaInfo, ROOT_TYPE);
        boolean isBuilderType = isFileType(fileMetaInfo, BUILDER_TYPE);
        ExternalEditorSynchronisation synchronisation = ideContext.getEditorSynchronisation();
        assert synchronisation != null;
        // Resolved before super.fileMovedOnDisk, so it reflects the node's position prior to that
        // call, where the other file still lies.
        File oldDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, synchronisation.getBaseDirectory().toFile());
        boolean removeUUIDTag = false;
        if (isRootType || isBuilderType) {
            // A new parent that is not a PackageNode is passed on as null, and then the UUID tag
            // is stripped from the other file before it moves.
            FileSyncableIDENode newParentIsPackageNode = newParent instanceof PackageNode ? newParent : null;
            removeUUIDTag = newParentIsPackageNode == null;
            super.fileMovedOnDisk(node, newParentIsPackageNode, fileMetaInfo, file);
        }

        // Whichever file was moved, the other one follows it into the moved file's directory.
        if (isRootType) {
            String builderFileName = getBuilderFileName(node);
            if (removeUUIDTag)
            {
                removeUUIDTag(new File(oldDirectory, builderFileName));
            }
            moveFile(oldDirectory, file.getParentFile(), builderFileName);
        } else if (isBuilderType) {
            String rootFileName = getRootFileName(node);
            if (removeUUIDTag)
            {
                removeUUIDTag(new File(oldDirectory, rootFileName));
            }
            moveFile(oldDirectory, file.getParentFile(), rootFileName);
        }
    }

    @Override
    protected boolean fileRenamedOnDisk(@NotNull FileSyncableIDENode node, @NotNull Identifier newName, FileMetaInfo fileMetaInfo, File file)
    {
        boolean result = false;
        boolean isRootType = isFileType(fileMetaInfo, ROOT_TYPE);
        boolean isBuilderType = isFileType(fileMetaInfo, BUILDER_TYPE);
        // Node name captured before the rename, so the other file's current name can be rebuilt
        // afterwards: for old name Order that is OrderBuilder.java or Order.java.
        String rootFileName = node.getNodeName().stringValue();
        if (isRootType || isBuilderType) {
            Identifier adjustedName = newName;
            if (isBuilderType) {
                // A builder name must end with "Builder" and have a node name before it; otherwise
                // the node is not renamed.
                if (newName.length() <= 7 || !newName.stringValue().endsWith("Builder")) {
                    return false;
                }
                // Strips the trailing "Builder", 7 characters: "OrderBuilder" gives node name
                // "Order".
                adjustedName = Identifier.valueOf(newName.subSequence(0, newName.length() - 7));
            }
            result = super.fileRenamedOnDisk(node, adjustedName, fileMetaInfo, file);
        }

        // The other file is renamed only when the base class reported success, and its target name
        // is read from the node after that call.
        if (result) {
            if (isRootType) {
                renameFile(file.getParentFile(), rootFileName + "Builder.java", getBuilderFileName(node));
            } else {
                renameFile(file.getParentFile(), rootFileName + ".java", getRootFileName(node));
            }
        }
        return result;
    }

    @Override
    protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File file)
    {
        boolean isRootType = isFileType(fileMetaInfo, ROOT_TYPE);
        boolean isBuilderType = isFileType(fileMetaInfo, BUILDER_TYPE);

        // Deleting either file deletes the node through the base class, and the other file is then
        // removed from the same directory.
        if (isRootType || isBuilderType) {
            super.fileDeletedOnDisk(node, fileMetaInfo, file);
        }

        if (isRootType) {
            deleteFile(new File(file.getParentFile(), getBuilderFileName(node)).toPath());
        } else if (isBuilderType) {
            deleteFile(new File(file.getParentFile(), getRootFileName(node)).toPath());
        }
    }

    private String getRootFileName(@NotNull FileSyncableIDENode node) {
        return node.getNodeName().stringValue() + ".java";
    }

    private String getBuilderFileName(@NotNull FileSyncableIDENode node) {
        return node.getNodeName().stringValue() + "Builder.java";
    }
}
