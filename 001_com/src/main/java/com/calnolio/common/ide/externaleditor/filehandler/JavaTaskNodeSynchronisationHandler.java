/*
 * Keeps Java code nodes (class, task, provider and transformer nodes) in step with .java files on
 * disk. Export writes the node's export code to "<node name>.java" with CLASS meta info, and
 * delete, move and rename use that same file name. Changes coming from disk, whether a reload or
 * an import into a package, are parsed with the dynamic compiler. Scanners then walk the syntax
 * trees and their findings become one compound IDE action. Disk-side delete, rename and move
 * events reach the base class only for files tagged CLASS.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.AbstractScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.ImportScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.InterfaceScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.JavaClassScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.JavaTaskScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.MemberScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.MethodScanner;
import com.calnolio.common.ide.externaleditor.filehandler.scanner.ScannerResult;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.JavaTaskNode;
import com.calnolio.common.ide.nodes.pipeline.provider.JavaCodeProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.JavaCodeTransformerNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import ln.base_data.text.Identifier;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronisation handler for java task files
 */
public class JavaTaskNodeSynchronisationHandler extends AbstractFileIDENodeSynchronisationHandler<JavaSourceCodeHolder> {

    /**
     * Type tag written into each exported file's meta info; the disk event handlers below compare
     * against it and ignore files with any other tag.
     */
    private static final String CLASS_FILE_TYPE = "CLASS";


    public JavaTaskNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
        super(ideContext, fileMetaInfoHandler);
    }


    @Override
    protected boolean exportToDisk(File targetDirectory, JavaSourceCodeHolder sourceHolder) {
        File sourceFile = new File(targetDirectory, getJavaFileName(sourceHolder));
        // The node builds its own export text, using the external access manager's node resolver
        // to resolve whatever it refers to.
        String sourceCode = sourceHolder.createJavaCodeForExport(ideContext.getExternalAccessManager().getNodeResolver());
        return exportFile(sourceFile, createMetaInfo(sourceHolder, CLASS_FILE_TYPE), sourceCode);
    }

    @Override
    public void importToIDE(File sourceFile, @Nullable FileSyncableIDENode parentNode, Identifier newNodeName) {
        // java class nodes are only imported into package nodes
        if (parentNode instanceof PackageNode) {
            // An imported file always becomes a Java class node, whatever kind of Java code the
            // file holds.
            IDENodeMetaInfo importedNodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE);
            String importedSourceCode = readSourceCode(sourceFile);
            // The configuration keeps the file text and file name so the new node can be filled
            // from them in nodeCreated once it exists.
            SourceCodeNodeConfiguration nodeConfig = new SourceCodeNodeConfiguration(newNodeName, importedNodeMetaInfo, (AbstractIDENode) parentNode, importedSourceCode, sourceFile.getName());
            CreateNodeAction.DefaultNodeCreator createAction = new CreateNodeAction.DefaultNodeCreator(importedNodeMetaInfo, nodeConfig) {
                // Order matters: the configuration's nodeCreated, which builds and runs the sync
                // action, runs before the node's own finalizeCreation.
                @Override
                public void finalizeCreation(IDEContext ideContext, AbstractIDENode createdNode) {
                    getConfigurationContainer().nodeCreated(ideContext, createdNode);
                    createdNode.finalizeCreation(ideContext);
                }
            };
            ideContext.getActionHandler().executeAction(ideContext, new CreateNodeAction(parentNode.createDashboardDataKey(), createAction, false, false));
        }
    }

    @Override
    public void reloadFileFromDisk(FileSyncableIDENode node, FileMetaInfo metaInfo, File sourceFile) {
        // Only files tagged CLASS are reloaded; the cast relies on nodes handled here being
        // JavaSourceCodeHolder instances.
        if (isFileType(metaInfo, CLASS_FILE_TYPE)) {
            String sourceCode = readSourceCode(sourceFile);
            IDEAction syncAction = buildSyncAction(ideContext, (JavaSourceCodeHolder) node, sourceCode, sourceFile.getName());
            // A null action means no sync action was built, so nothing is executed.
            if (syncAction != null) {
                ideContext.getActionHandler().executeAction(ideContext, syncAction);
            }
        }
    }

    @Override
    protected boolean deleteFiles(File targetDirectory, JavaSourceCodeHolder sourceHolder) {
        return deleteFile(new File(targetDirectory, getJavaFileName(sourceHolder)).toPath());
    }

    @Override
    protected boolean moveFiles(File sourceDirectory, File targetDirectory, JavaSourceCodeHolder sourceHolder) {
        return moveFile(sourceDirectory, targetDirectory, getJavaFileName(sourceHolder));
    }

    @Override
    protected boolean renameFiles(File targetDirectory, JavaSourceCodeHolder sourceHolder, Identifier newName) {
        // The new file name is "<newName>.java" and the current one comes from the node's present
        // name, so this must run before the node itself is renamed.
        return renameFile(targetDirectory, newName.stringValue() + ".java", getJavaFileName(sourceHolder));
    }

    @Override
    protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode node, FileMetaInfo metaInfo, File file) {
        if (isFileType(metaInfo, CLASS_FILE_TYPE)) {
            super.fileDeletedOnDisk(node, metaInfo, file);
        }
    }

    @Override
    protected boolean fileRenamedOnDisk(@NotNull FileSyncableIDENode node, @NotNull Identifier newName, FileMetaInfo metaInfo, File file) {
        if (isFileType(metaInfo, CLASS_FILE_TYPE)) {
            // True only when the file is tagged CLASS and the base class reports the rename as
            // handled.
            if (super.fileRenamedOnDisk(node, newName, metaInfo, file)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void fileMovedOnDisk(@NotNull FileSyncableIDENode node, @Nullable FileSyncableIDENode newParentNode, FileMetaInfo metaInfo, @NotNull File file) {
        // Transformer nodes are never moved, even when their file moved on disk.
        if (isFileType(metaInfo, CLASS_FILE_TYPE) && isMovableNode(node)) {
            super.fileMovedOnDisk(node, newParentNode, metaInfo, file);
        }
    }

    private String getJavaFileName(FileSyncableIDENode node) {
        return node.getNodeName().stringValue() + ".java";
    }

    private boolean isMovableNode(FileSyncableIDENode node) {
        // JavaCodeTransformerNode cannot be moved at all
        return !(node instanceof JavaCodeTransformerNode);
    }

    /**
     * Parses the given source without compiling it and turns the scanners' findings into one
     * compound action. Parser errors skip every scanner, and an IOException from the compilation
     * task is recorded as an error. Returns null when result.showErrors(ideContext) returns false.
     */
    @Nullable
    private static IDEAction buildSyncAction(IDEContext ideContext, JavaSourceCodeHolder node, String sourceCode, String fileName) {
        // Scanners run in this list order, so the actions of the type scanner come before those
        // for interfaces, imports, members and methods. InterfaceScanner is told whether the node
        // is a JavaClassNode.
        List<AbstractScanner> scanners = Arrays.asList(
                createScanner(node),
                new InterfaceScanner(node instanceof JavaClassNode),
                new ImportScanner(node),
                new MemberScanner(ideContext, node),
                new MethodScanner(ideContext, node));
        ScannerResult result = new ScannerResult();
        // The compilation unit name is the file name minus ".java", e.g. "Foo.java" gives "Foo"; a
        // name without that suffix is used as is.
        String className = fileName.endsWith(".java") ? fileName.substring(0, fileName.length() - ".java".length()) : fileName;
        List<CompilationUnit> sources = Collections.singletonList(new CompilationUnit(className, sourceCode));
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // try-with-resources closes the compilation task even when parsing throws.
        try (DynamicCompiler.CloseableCompilationTask compilationTask = DynamicCompiler.createCompilationTask(sources, diagnostics)) {
            // JavacTask.parse only builds syntax trees; it does not type-check, so only syntax
            // problems end up in diagnostics.
            Iterable<? extends CompilationUnitTree> parsedTrees = ((JavacTask) compilationTask.getTask()).parse();
            // ERROR becomes an error, WARNING and MANDATORY_WARNING become warnings, and every
            // other kind, such as NOTE, is dropped.
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                switch (diagnostic.getKind()) {
                    case ERROR:
                        result.error(TextBlock.safeValueOf(diagnostic.toString()));
                        break;
                    case WARNING:
                    case MANDATORY_WARNING:
                        result.warning(TextBlock.safeValueOf(diagnostic.toString()));
                        break;
                    default:
                        break;
                }
            }
            if (!result.hasErrors()) {
                for (AbstractScanner scanner : scanners) {
                    // Each scanner visits every parsed tree before adding its actions, so
                    // addActions sees the scanner's complete findings.
                    for (CompilationUnitTree tree : parsedTrees) {
                        tree.accept(scanner, null);
                    }
                    scanner.addActions(ideContext, node, result);
                }
            }
        } catch (IOException e) {
            result.error(e);
        }
        return result.showErrors(ideContext) ? result.createCompoundAction() : null;
    }

    /**
     * Chooses the scanner by node type in this check order; any other JavaSourceCodeHolder type
     * throws ClassCastException with the class name.
     */
    private static AbstractScanner createScanner(JavaSourceCodeHolder node) {
        if (node instanceof JavaClassNode) {
            return new JavaClassScanner();
        } else if (node instanceof JavaTaskNode) {
            return JavaTaskScanner.createForJavaTask();
        } else if (node instanceof JavaCodeProviderNode) {
            return JavaTaskScanner.createForJavaProvider();
        } else if (node instanceof JavaCodeTransformerNode) {
            return JavaTaskScanner.createForJavaTransformer();
        }
        throw new ClassCastException(node.getClass().toString());
    }

    /**
     * Carries the imported file text and name through node creation so the new node's content can
     * be synced right after it is created.
     */
    private static class SourceCodeNodeConfiguration extends NewNodeConfigurationContainer {

        private final String sourceCode;
        private final String fileName;

        public SourceCodeNodeConfiguration(Identifier supposedIdentifier, IDENodeMetaInfo metaInfo, AbstractIDENode parentNode, String sourceCode, String fileName) {
            super(supposedIdentifier, metaInfo, parentNode);
            this.sourceCode = sourceCode;
            this.fileName = fileName;
        }

        @Override
        public void nodeCreated(IDEContext ideContext, AbstractIDENode createdNode) {
            super.nodeCreated(ideContext, createdNode);
            IDEAction syncAction = JavaTaskNodeSynchronisationHandler.buildSyncAction(ideContext, (JavaSourceCodeHolder) createdNode, sourceCode, fileName);
            if (syncAction != null) {
                // The sync action goes through executeNowUndoBeforeCurrentAction rather than
                // executeAction.
                ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, syncAction);
            }
        }
    }
}
