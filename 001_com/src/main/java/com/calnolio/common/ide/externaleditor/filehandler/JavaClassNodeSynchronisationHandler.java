/*
 * Keeps a node in step with a single Java file named after it and tagged CLASS in its meta info.
 * The text is read from and written to the node property named by propertyName, fetched through
 * that name's property change operation. Disk edits are applied back as a PropertyChangeAction. A
 * new .java file under a package creates a generic Java class node filled from the file, and
 * moves, renames and deletes act on the one file.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.io.File;

import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronisation handler for {@link FileSyncableIDENode} which only has to export the java source code.
 */
public class JavaClassNodeSynchronisationHandler extends AbstractFileIDENodeSynchronisationHandler<FileSyncableIDENode>
{
    private static final String CLASS_TYPE = "CLASS";

    /**
     * Property holding the source text; its value must be a VarChar, since getPropertyValue casts
     * it.
     */
    private final String propertyName;

    public JavaClassNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler, String propertyName)
    {
        super(ideContext, fileMetaInfoHandler);
        this.propertyName = propertyName;
    }

    /**
     * A case-sensitive suffix check, so Order.JAVA is not treated as source.
     */
    public static boolean isSourceCodeFile(File sourceFile)
    {
        return sourceFile.getName().endsWith(".java");
    }

    /**
     * No file type tag is checked here: any reloaded file is compared with the property and
     * applied if its text differs.
     */
    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile)
    {
        String reloadedSourceCode = readSourceCode(sourceFile);
        if (!reloadedSourceCode.equals(getPropertyValue(node)))
        {
            ideContext.getActionHandler().executeAction(ideContext, new PropertyChangeAction(ideContext, node, propertyName, VarChar.valueOf(reloadedSourceCode)));
        }
    }

    @Override
    public void importToIDE(File sourceFile, FileSyncableIDENode parentNode, Identifier newName)
    {
        // If the parent is not a PackageNode, nothing is imported and no node is created.
        if ((parentNode instanceof PackageNode)) {
            CreateNodeAction.DefaultNodeCreator nodeCreator =
                new CreateNodeAction.DefaultNodeCreator(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_GENERIC_JAVA_CLASS_NODE),
                    new NewNodeConfigurationContainer(newName, IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_GENERIC_JAVA_CLASS_NODE), (AbstractIDENode) parentNode))
                {
                    // The file is read inside finalizeCreation, so its text is set on the new node
                    // before super.finalizeCreation runs; the node must be a GenericJavaClassNode
                    // for the cast.
                    @Override
                    public void finalizeCreation(IDEContext ideContext, AbstractIDENode node)
                    {
                        String sourceCode = JavaClassNodeSynchronisationHandler.this.readSourceCode(sourceFile);
                        ((GenericJavaClassNode) node).setSourceCode(VarChar.valueOf(sourceCode));
                        super.finalizeCreation(ideContext, node);
                    }
                };
            CreateNodeAction action = new CreateNodeAction(parentNode.createDashboardDataKey(), nodeCreator, false, false);

            ideContext.getActionHandler().executeAction(ideContext, action);
        }
    }

    @Override
    protected boolean exportToDisk(File directory, FileSyncableIDENode node)
    {
        File sourceFile = new File(directory, getSourceFileName(node));
        // For node Order this writes directory/Order.java with the property's current text.
        return exportFile(sourceFile, createMetaInfo(node, CLASS_TYPE), getPropertyValue(node));
    }

    @Override
    protected boolean deleteFiles(File directory, FileSyncableIDENode node)
    {
        File sourceFile = new File(directory, getSourceFileName(node));
        return deleteFile(sourceFile.toPath());
    }

    @Override
    protected boolean moveFiles(File oldDirectory, File newDirectory, FileSyncableIDENode node)
    {
        return moveFile(oldDirectory, newDirectory, getSourceFileName(node));
    }

    @Override
    protected boolean renameFiles(File directory, FileSyncableIDENode node, Identifier newName)
    {
        return renameFile(directory, newName.stringValue()+".java", getSourceFileName(node));
    }

    @Override
    protected void fileMovedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, FileMetaInfo fileMetaInfo, @NotNull File sourceFile)
    {
        // A new parent that is not a PackageNode is passed on as null.
        FileSyncableIDENode newParentIsPackageNode = newParent instanceof PackageNode ? newParent :  null;
        super.fileMovedOnDisk(node, newParentIsPackageNode, fileMetaInfo, sourceFile);
    }

    @Override
    protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo fileMetaInfo, File sourceFile)
    {
        // Deletions of files not ending in .java are ignored.
        if (sourceFile.getName().endsWith(".java")) {
            super.fileDeletedOnDisk(node, fileMetaInfo, sourceFile);
        }
    }

    private String getSourceFileName(FileSyncableIDENode node)
    {
        return node.getNodeName()
            .stringValue() + ".java";
    }

    private String getPropertyValue(FileSyncableIDENode node)
    {
        return ((VarChar)IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(ideContext, node)).stringValue();
    }
}
