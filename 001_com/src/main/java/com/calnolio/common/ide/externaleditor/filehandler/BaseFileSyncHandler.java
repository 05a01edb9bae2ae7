package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.MoveNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;
import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract class implementing basic functionality of synchronisation handlers.
 * Contains main logic that can be overwritten to handle specific synchronisation operations.
 */
abstract class BaseFileSyncHandler implements IDENodeSynchronisationHandler {

	protected final IDEContext ideContext;
	/**
	 * Set only while deletedOnDisk or movedOnDisk runs, so subclasses can tell whether a node
	 * change comes from disk sync and not from the user.
	 */
	private boolean operationInProgress = false;
	
	/**
	 * Constructor.
	 * 
	 * @param ideContext
     *        IDE context for this panel
	 */
	protected BaseFileSyncHandler(IDEContext ideContext) {
		this.ideContext = ideContext;
	}

//---------------------------------------------------------------------------------------------------------------------
	
	@Override
	public final void deletedOnDisk(@NotNull FileSyncableIDENode ideNode, FileMetaInfo newFileMetaInfo, File newFile) {
		// The flag is cleared in finally, so an exception thrown by a subclass handler never
		// leaves it stuck at true.
		operationInProgress = true;
		try {
			fileDeletedOnDisk(ideNode, newFileMetaInfo, newFile);
		}
		finally {
			operationInProgress = false;
		}
	}

	@Override
	public final void movedOnDisk(@NotNull FileSyncableIDENode ideNode, @Nullable FileSyncableIDENode newParentNode, @NotNull Identifier newFileName, FileMetaInfo newFileMetaInfo, @NotNull File newFile) {
		// Same guard as for deletion, covering both the rename and the move path.
		operationInProgress = true;
		try {
			// A move and a rename at once is treated as a rename only; the parent change is not
			// applied in that call.
			if (isFileRenamed(ideNode, newParentNode, newFileName, newFileMetaInfo, newFile)) {
				fileRenamedOnDisk(ideNode, newFileName, newFileMetaInfo, newFile);
			}
			else {
				fileMovedOnDisk(ideNode, newParentNode, newFileMetaInfo, newFile);
			}
		}
		finally {
			operationInProgress = false;
		}
	}
	
	/**
	 * Returns {@code true} if a file operation is currently in progress.
	 * 
	 * @return {@code true} if a file operation is currently in progress
	 */
	protected final boolean isFileOpsInProgress() {
		return operationInProgress;
	}

	/**
	 * Returns {@code true} if the file has been renamed on the filesystem, {@code false} otherwise.
	 * Enables subclasses to modify default handling.
	 * 
	 * @param ideNode
     *        the node that the file has been moved from
	 * @param newParentNode
     *        the new parent node where the file is contained
	 * @param newFileName
     *        the new file's name
	 * @param newFileMetaInfo
     *        the type of file
	 * @param newFile
     *        the file on disk where this node will also be synchronised to
	 * @return {@code true} if the file has been renamed on the filesystem
	 */
	protected boolean isFileRenamed(FileSyncableIDENode ideNode, FileSyncableIDENode newParentNode, Identifier newFileName, FileMetaInfo newFileMetaInfo, File newFile) {
		// Compares the node name with the new file name only; the parent and file arguments are
		// there for subclasses that override this.
		return !ideNode.getNodeName().equals(newFileName);
	}

	/**
	 * Handles a file being moved and updates references accordingly.
	 *
	 * @param ideNode        the node that the file has been moved from
	 * @param newParentNode  the new parent node where the file is contained
	 * @param newFileMetaInfo the type of file
	 * @param newFile        the file on disk where this node will also be synchronised to
	 */
	protected void fileMovedOnDisk(@NotNull FileSyncableIDENode ideNode, @Nullable FileSyncableIDENode newParentNode, FileMetaInfo newFileMetaInfo, @NotNull File newFile) {
		// A null parent means the file left every synchronised folder, so it is handled like a
		// deletion: the tag is removed first, then the user is asked.
		if (newParentNode == null) {
			// remove tag and ask to remove node
			removeUUIDTag(newFile);
			// The node is deleted only if the user confirms; otherwise it stays and is no longer
			// bound by tag to the moved file.
			confirmNodeDeletion(this.ideContext, ideNode, newFile);
		}
		else if (isInDifferentPackage(ideNode, newParentNode)) {
			// move node to the new parent
			this.ideContext.getActionHandler().executeAction(this.ideContext, new MoveNodeAction((AbstractIDENode) ideNode, (AbstractIDENode) newParentNode));
		}
	}

	/**
	 * Handles a file being renamed and updates the underlying IDE node accordingly.
	 *
     * @param ideNode        the node that the file has been renamed
     * @param newFileName    the new file's name
     * @param newFileMetaInfo the type of file
     * @param newFile        the file on disk where this node will also be synchronised to
     */
	protected boolean fileRenamedOnDisk(@NotNull FileSyncableIDENode ideNode, @NotNull Identifier newFileName, FileMetaInfo newFileMetaInfo, File newFile) {
		// Returns false and adds no undoable action when the name is already equal, for example
		// when the node itself triggered the disk rename.
		if (ideNode.getNodeName().equals(newFileName)) {
			return false;
		}
		// Goes through the action handler, so the rename can be undone like a user edit.
		this.ideContext.getActionHandler().executeAction(this.ideContext, new PropertyChangeAction(this.ideContext, ideNode, "name", newFileName));
		return true;
	}

	/**
	 * Handles a file being deleted and asks user to remove the underlying associated node too.
	 *
	 * @param ideNode        the node that the file has been deleted
	 * @param newFileMetaInfo  the meta information for the modified file
	 * @param newFile        the file on the filesystem that the node should be synchronised to
	 */
	protected void fileDeletedOnDisk(@NotNull FileSyncableIDENode ideNode, FileMetaInfo newFileMetaInfo, File newFile) {
		confirmNodeDeletion(this.ideContext, ideNode, newFile);
	}
	
	/**
	 * Asks user to remove the node associated to a file which was deleted.
	 * 
	 * @param fileNode
	 *        the node that is bound to the file
	 * @param oldFile
	 *        the previous file that carries the node's tag
	 */
	private static void confirmNodeDeletion(@NotNull IDEContext context, @NotNull FileSyncableIDENode fileNode, File oldFile) {
		//ask user to delete node
		if (LNOptionPane.showYesNoDialog(context.getIDEPanel(), UIText.DE("Mit externer Entwicklungsumgebung synchronisieren"),
				UITextBlock.textDE("Die Datei '%1' wurde im Dateisystem gel\u00f6scht.\nSoll das zugeh\u00f6rige Element '%2' ebenfalls gel\u00f6scht werden?")
				.param("%1", Text.safeValueOf(oldFile.getAbsolutePath())).param("%2", fileNode.getName()).build())) {
			//remove node
			context.getActionHandler().executeAction(context, new DeleteNodesAction(Collections.singletonList((AbstractIDENode) fileNode)));
		}
	}

	/**
	 * Compares dotted package paths, not node identity, so a move between two folders with the
	 * same path counts as no move.
	 */
	private boolean isInDifferentPackage(@NotNull FileSyncableIDENode ideNode, @NotNull FileSyncableIDENode newParentNode) {
		// Determine original package
		FileSyncableIDENode parentNode = ideNode.getParent().getAncestorOfClass(FileSyncableIDENode.class);
		if (parentNode == null) {
			// A node with no synchronised ancestor has no package to compare, so no move action is
			// made.
			return false; // nothing we can do here
		}
		// Determine target package
		String parentPackagePath = buildPackagePath(parentNode);
		String targetPackagePath = buildPackagePath(newParentNode);
		return !parentPackagePath.equals(targetPackagePath);
	}

	@NotNull
	private String buildPackagePath(@NotNull FileSyncableIDENode node) {
		// Recurses up through getParentPackage until it returns null; for example, nodes a, b, c
		// give "a.b.c".
		FileSyncableIDENode parentNode = node.getParentPackage();
		if (parentNode == null) {
			return node.getName().stringValue();
		}
		return buildPackagePath(parentNode) + "." + node.getName().stringValue();
	}
}
