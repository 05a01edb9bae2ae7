/*
 * Keeps the synchronised source folder and the IDE tree in step in both directions. Calls from the
 * IDE (export, kill, move, rename) handle packages here as directory operations and pass every
 * other node to the handler getHandler picks by its type. Events from disk enter through
 * handleSyncEvent and are split into appearing, changing and deleting files. The node behind a
 * file is found by the UUID in the file's meta info, and a package by walking the directory path
 * down from the root node. Tree changes made here go through the IDE's action handler, and a base
 * directory must be set before any path is resolved, since baseDirectoryFile dereferences it.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.externaleditor.filehandler.CompilableRQLSchemaNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.IDENodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.IDENodeSynchronisationHandlerAdapter;
import com.calnolio.common.ide.externaleditor.filehandler.JavaClassNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.JavaTaskNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.PackageNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.RQLEnumNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.RQLResourceNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.RQLServiceNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.schema.CompilableRQLSchemaNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mirrors the file syncable nodes of the IDE to the synchronised source folder and the changes made there back to the
 * IDE. Packages are directories; every other node type is handled by its {@link IDENodeSynchronisationHandler}.
 */
public class ExternalFileEventHandler {

	/**
	 * Title of the dialog that asks whether to delete a package whose directory was deleted on
	 * disk.
	 */
	private static final UIText TITLE = UIText.DE("Mit externer Entwicklungsumgebung synchronisieren");

	private final IDEContext ideContext;
	/**
	 * Passed to every handler and used to read the meta info of each disk event.
	 */
	private final FileMetaInfoHandler fileMetaInfoHandler;
	/**
	 * One handler per node type, created once in the constructor and shared by all nodes of that
	 * type; the two Java class handlers differ only in the source code property they synchronise.
	 */
	private final IDENodeSynchronisationHandler genericClassHandler;
	private final IDENodeSynchronisationHandler interfaceHandler;
	private final IDENodeSynchronisationHandler sourceCodeHolderHandler;
	private final IDENodeSynchronisationHandler schemaHandler;
	private final IDENodeSynchronisationHandler serviceHandler;
	private final IDENodeSynchronisationHandler resourceHandler;
	private final IDENodeSynchronisationHandler enumHandler;
	/**
	 * Returned by getHandler for null and for every node type not matched there.
	 */
	private final IDENodeSynchronisationHandler noFileHandler = new IDENodeSynchronisationHandlerAdapter();

	/**
	 * Null until setBaseDirectory is called; every directory and file path is resolved against it.
	 */
	@Nullable
	private Path baseDirectory;

	public ExternalFileEventHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
		this.ideContext = ideContext;
		this.fileMetaInfoHandler = fileMetaInfoHandler;
		this.genericClassHandler = new JavaClassNodeSynchronisationHandler(ideContext, fileMetaInfoHandler, GenericJavaClassNode.PROPERTY_SOURCE_CODE);
		this.interfaceHandler = new JavaClassNodeSynchronisationHandler(ideContext, fileMetaInfoHandler, RQLInterfaceNode.PROPERTY_INTERFACE_SOURCE_CODE);
		this.sourceCodeHolderHandler = new JavaTaskNodeSynchronisationHandler(ideContext, fileMetaInfoHandler);
		this.schemaHandler = new CompilableRQLSchemaNodeSynchronisationHandler(ideContext, fileMetaInfoHandler);
		this.serviceHandler = new RQLServiceNodeSynchronisationHandler(ideContext, fileMetaInfoHandler);
		this.resourceHandler = new RQLResourceNodeSynchronisationHandler(ideContext, fileMetaInfoHandler);
		this.enumHandler = new RQLEnumNodeSynchronisationHandler(ideContext, fileMetaInfoHandler);
	}

	public Path getBaseDirectory() {
		return baseDirectory;
	}

	public void setBaseDirectory(Path baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	private File baseDirectoryFile() {
		return baseDirectory.toFile();
	}

	/**
	 * @return the handler of the node's type; one writing no files for types without files
	 */
	private IDENodeSynchronisationHandler getHandler(@Nullable IDENode node) {
		// The checks run in order and the first match wins, so a node of several of these types
		// gets the handler of the earliest one.
		if (node instanceof GenericJavaClassNode) {
			return genericClassHandler;
		} else if (node instanceof RQLInterfaceNode) {
			return interfaceHandler;
		} else if (node instanceof JavaSourceCodeHolder) {
			return sourceCodeHolderHandler;
		} else if (node instanceof CompilableRQLSchemaNode) {
			return schemaHandler;
		} else if (node instanceof RQLServiceNode) {
			return serviceHandler;
		} else if (node instanceof AbstractRoleOperationsResourceNode) {
			return resourceHandler;
		} else if (node instanceof RQLEnumIDENode) {
			return enumHandler;
		}
		return noFileHandler;
	}

	/*
	 * IDE -> disk
	 */

	/**
	 * Writes the node to disk: a package as its directory, any other node as its files.
	 */
	public boolean exportToDisk(FileSyncableIDENode node) {
		// The project root is the base directory itself, so only its UUID is written there.
		if (node instanceof IDERootNode) {
			return PackageNodeSynchronisationHandler.writeUUID((IDERootNode) node, baseDirectoryFile());
		}
		if (node instanceof PackageNode) {
			File directory = ExternalEditorSynchronisationUtil.resolveDirectory(node, baseDirectoryFile());
			// Success is judged by whether the directory exists afterwards, also when it existed
			// before.
			PackageNodeSynchronisationHandler.createDirectory(node, directory, false);
			return directory.isDirectory();
		}
		return getHandler(node).exportToDisk(node, baseDirectoryFile());
	}

	/**
	 * Removes the files of a node deleted in the IDE: a package's whole directory.
	 */
	public boolean nodeKilled(FileSyncableIDENode node) {
		// A deleted package's directory is cleared here rather than by a node handler.
		if (node instanceof PackageNode) {
			return PackageNodeSynchronisationHandler.clearDirectory(
					ExternalEditorSynchronisationUtil.resolveDirectory(node, baseDirectoryFile()).toPath(), true);
		}
		return getHandler(node).nodeKilled(node, baseDirectoryFile());
	}

	/**
	 * Moves the files of a node moved in the IDE.
	 *
	 * @param node the moved node, at its new place
	 * @param oldParent the file syncable node it was in before
	 */
	public void nodeMoved(FileSyncableIDENode node, @Nullable FileSyncableIDENode oldParent) {
		if (node instanceof PackageNode) {
			// The old directory is the old parent's directory plus the package's name, e.g.
			// package b moved from a to c gives base/a/b as old and base/c/b as new.
			File oldDirectory = new File(ExternalEditorSynchronisationUtil.resolveDirectory(oldParent, baseDirectoryFile()),
					node.getNodeName().stringValue());
			File newDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, baseDirectoryFile());
			moveDirectory(oldDirectory, newDirectory, node);
		} else {
			getHandler(node).nodeMoved(node, oldParent, baseDirectoryFile());
		}
	}

	/**
	 * Renames the files of a node renamed in the IDE.
	 *
	 * @param oldName the name the files still carry
	 * @return whether the files could be renamed
	 */
	public boolean nodeRenamed(FileSyncableIDENode node, Identifier oldName) {
		if (node instanceof PackageNode) {
			File newDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, baseDirectoryFile());
			// The old directory is the sibling with the old name, e.g. a/b renamed to x gives
			// base/a/b as old and base/a/x as new.
			File oldDirectory = new File(newDirectory.getParentFile(), oldName.stringValue());
			return moveDirectory(oldDirectory, newDirectory, node);
		}
		return getHandler(node).nodeRenamed(node, oldName, baseDirectoryFile());
	}

	private boolean moveDirectory(File oldDirectory, File newDirectory, FileSyncableIDENode node) {
		// A move within the same parent, or a rename to the same name, needs no disk change.
		if (oldDirectory.equals(newDirectory)) {
			return true;
		}
		try {
			// If the old directory is missing, the new one is created, so the package still ends
			// up with a directory.
			if (oldDirectory.isDirectory()) {
				// Files.move does not create missing parent directories, and without a replace
				// option it fails when the target exists; that IOException is logged and yields
				// false.
				Files.createDirectories(newDirectory.toPath().getParent());
				Files.move(oldDirectory.toPath(), newDirectory.toPath());
			} else {
				PackageNodeSynchronisationHandler.createDirectory(node, newDirectory, false);
			}
			return true;
		} catch (IOException e) {
			Logger.fatal(e);
			return false;
		}
	}

	/*
	 * disk -> IDE
	 */

	/**
	 * Takes over a change on disk.
	 *
	 * @param targetFile the changed file or directory
	 * @param relativePath its path relative to the base directory
	 */
	public void handleSyncEvent(IDEFileSyncEvent event, File targetFile, Path relativePath) {
		// Any operation other than DELETE and REFRESH, such as IMPORT_TO_IDE, is taken as a file
		// appearing.
		switch (event.getOperation()) {
			case DELETE:
				fileDeleted(targetFile, relativePath);
				break;
			case REFRESH:
				fileChanged(event, targetFile, relativePath);
				break;
			default:
				fileAppeared(event, targetFile, relativePath);
				break;
		}
	}

	private void fileAppeared(IDEFileSyncEvent event, File targetFile, Path relativePath) {
		// Files that are already gone again, generated directories and files directly inside them
		// are ignored.
		if (!targetFile.exists() || PackageNodeSynchronisationHandler.isAutoGeneratedPackage(targetFile)
				|| targetFile.getParentFile() != null && PackageNodeSynchronisationHandler.isAutoGeneratedPackage(targetFile.getParentFile())) {
			// generated directories and their containers are written by the IDE only
			return;
		}
		FileMetaInfo metaInfo = event.getFileMetaInfo(ideContext, fileMetaInfoHandler);
		// Null when the file has no meta info or its UUID matches no node, which marks the file as
		// unknown.
		IDENode node = findNode(metaInfo);
		// For a file directly in the base directory, relativePath.getParent() is null and
		// findPackage returns the root node.
		FileSyncableIDENode parentPackage = findPackage(relativePath.getParent());
		// E.g. Foo.java gives the name Foo.
		Identifier name = Identifier.valueOf(stripExtension(targetFile.getName()));

		if (targetFile.isDirectory()) {
			if (relativePath.toString().isEmpty()) {
				// the base directory itself: take over its whole content
				importContent(targetFile, relativePath);
				return;
			}
			// A directory known as a package moves or renames the package to match; an unknown
			// directory under an existing package becomes a new package unless one of that name is
			// already there.
			if (node instanceof PackageNode) {
				moveOrRename((FileSyncableIDENode) node, parentPackage, name, metaInfo, targetFile);
			} else if (parentPackage != null && findPackage(relativePath) == null) {
				createPackage(parentPackage, name);
			}
			// Recurses through importContent, which sends each child back through handleSyncEvent.
			importContent(targetFile, relativePath);
		} else if (node instanceof FileSyncableIDENode) {
			FileSyncableIDENode syncableNode = (FileSyncableIDENode) node;
			File expectedDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(syncableNode, baseDirectoryFile());
			// A file still in its node's directory and under its node's name only changed its
			// content; otherwise the node is moved or renamed to follow the file.
			if (expectedDirectory.equals(targetFile.getParentFile()) && syncableNode.getNodeName().equals(name)) {
				getHandler(syncableNode).reloadFileFromDisk(syncableNode, metaInfo, targetFile);
			} else {
				moveOrRename(syncableNode, parentPackage, name, metaInfo, targetFile);
			}
		} else if (JavaClassNodeSynchronisationHandler.isSourceCodeFile(targetFile)) {
			// a new source file becomes a new Java class
			genericClassHandler.importToIDE(targetFile, parentPackage, name);
		}
	}

	private void importContent(File directory, Path relativePath) {
		// listFiles returns null when the directory can't be read or is no directory.
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Only directories and source files are taken over; each one gets a fresh
			// IMPORT_TO_IDE event and so reaches fileAppeared.
			if (child.isDirectory() || JavaClassNodeSynchronisationHandler.isSourceCodeFile(child)) {
				handleSyncEvent(new IDEFileSyncEvent(IDEFileSyncEvent.Operation.IMPORT_TO_IDE, child), child,
						relativePath.resolve(child.getName()));
			}
		}
	}

	private void moveOrRename(FileSyncableIDENode node, @Nullable FileSyncableIDENode newParent, Identifier newName,
	                          FileMetaInfo metaInfo, File targetFile) {
		if (node instanceof PackageNode) {
			// A directory with no package found for its parent leaves the package untouched.
			if (newParent == null) {
				return;
			}
			// The name is set before the move, each step only when it differs, so a plain rename
			// or a plain move runs one action.
			if (!node.getNodeName().equals(newName)) {
				ideContext.getActionHandler().executeAction(ideContext,
						new com.calnolio.common.ide.action.PropertyChangeAction(ideContext, node, "name", newName));
			}
			if (!newParent.equals(node.getParentPackage())) {
				ideContext.getActionHandler().executeAction(ideContext,
						new com.calnolio.common.ide.action.MoveNodeAction((AbstractIDENode) node, (AbstractIDENode) newParent));
			}
		} else {
			getHandler(node).movedOnDisk(node, newParent, newName, metaInfo, targetFile);
		}
	}

	private void fileChanged(IDEFileSyncEvent event, File targetFile, Path relativePath) {
		// A directory has no content to reload.
		if (targetFile.isDirectory()) {
			return;
		}
		FileMetaInfo metaInfo = event.getFileMetaInfo(ideContext, fileMetaInfoHandler);
		IDENode node = findNode(metaInfo);
		if (node instanceof FileSyncableIDENode) {
			// The node's handler reloads the content the changed file holds for that node.
			getHandler(node).reloadFileFromDisk((FileSyncableIDENode) node, metaInfo, targetFile);
		} else {
			// a file unknown so far is taken over like a new one
			fileAppeared(event.cloneEventAndSetOperation(IDEFileSyncEvent.Operation.IMPORT_TO_IDE), targetFile, relativePath);
		}
	}

	private void fileDeleted(File targetFile, Path relativePath) {
		// The file exists again, e.g. after an editor deleted and rewrote it on saving, so nothing
		// is deleted.
		if (targetFile.exists()) {
			// deleted and written again, e.g. by an editor saving
			return;
		}
		FileSyncableIDENode deletedPackage = findPackage(relativePath);
		// A deleted package directory deletes the package only if the user answers yes.
		if (deletedPackage instanceof PackageNode) {
			if (LNOptionPane.showYesNoDialog(ideContext.getIDEPanel(), TITLE,
					UITextBlock.textDE("Das Verzeichnis '%1' wurde im Dateisystem gel\u00f6scht.\nSoll das zugeh\u00f6rige Paket '%2' ebenfalls gel\u00f6scht werden?")
							.param("%1", Text.safeValueOf(targetFile.getAbsolutePath()))
							.param("%2", deletedPackage.getName()).build())) {
				ideContext.getActionHandler().executeAction(ideContext,
						new DeleteNodesAction(Collections.singletonList((AbstractIDENode) deletedPackage)));
			}
			return;
		}
		FileSyncableIDENode parentPackage = findPackage(relativePath.getParent());
		// Files in directories with no matching package are ignored.
		if (parentPackage == null) {
			return;
		}
		// the file's node is the one whose files lie in that directory under that name
		String name = stripExtension(targetFile.getName());
		Iterator<IDENode> content = ExternalEditorSynchronisationUtil.getPackageIterator(parentPackage);
		while (content.hasNext()) {
			IDENode node = content.next();
			// The match is by name only, so Foo.java and a Foo file with another extension both
			// map to node Foo, and the first match found in the package content is taken.
			if (node instanceof FileSyncableIDENode && !(node instanceof PackageNode)
					&& node.getNodeName().stringValue().equals(name)) {
				getHandler(node).deletedOnDisk((FileSyncableIDENode) node, null, targetFile);
				return;
			}
		}
	}

	private void createPackage(FileSyncableIDENode parent, Identifier name) {
		// The new package is configured with the package node meta info and the given parent, then
		// created through the action handler.
		CreateNodeAction.DefaultNodeCreator creator = new CreateNodeAction.DefaultNodeCreator(
				IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE),
				new NewNodeConfigurationContainer(name, IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE),
						(AbstractIDENode) parent));
		ideContext.getActionHandler().executeAction(ideContext,
				new CreateNodeAction(parent.createDashboardDataKey(), creator, false, false));
	}

	/**
	 * @return the node with the meta info's UUID, null if there is none
	 */
	@Nullable
	private IDENode findNode(@Nullable FileMetaInfo metaInfo) {
		UUID uuid = metaInfo == null ? null : metaInfo.getUUID();
		// Files without meta info, without a UUID or with the NIL UUID count as unknown.
		if (uuid == null || uuid.isNIL()) {
			return null;
		}
		// The whole tree is searched from the root, so a node is found wherever it was moved to.
		return NodeResolver.findNodeInTree(ideContext.getIDEPanel().propRootNode().get(), uuid);
	}

	/**
	 * @return the package (or, for the empty path, the project root) whose directory has the given path relative to
	 * the base directory; null if there is none
	 */
	@Nullable
	private FileSyncableIDENode findPackage(@Nullable Path relativePath) {
		FileSyncableIDENode current = ideContext.getIDEPanel().propRootNode().get();
		// A null path, e.g. the parent of a file in the base directory, stands for the root.
		if (relativePath == null) {
			return current;
		}
		// Walks one package level per path element, e.g. a/b goes from the root to its package a
		// and then to a's package b.
		for (Path part : relativePath) {
			// The empty path yields a single empty element, which is skipped, so it maps to the
			// root.
			if (part.toString().isEmpty()) {
				continue;
			}
			FileSyncableIDENode next = null;
			// The package iterator leaves out the content of sub packages, so only packages
			// directly at this level can match.
			Iterator<IDENode> content = ExternalEditorSynchronisationUtil.getPackageIterator(current);
			while (content.hasNext() && next == null) {
				IDENode node = content.next();
				if (node instanceof PackageNode && node.getNodeName().stringValue().equals(part.toString())) {
					next = (PackageNode) node;
				}
			}
			if (next == null) {
				return null;
			}
			current = next;
		}
		return current;
	}

	@NotNull
	private static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A dot at index 0 is kept, so .project stays whole while Foo.java gives Foo and a.b.c
		// gives a.b.
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
