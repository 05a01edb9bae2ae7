package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisationUtil;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import ln.base_data.text.Identifier;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the synchronisation handlers whose nodes are written as files: the file helpers (export with meta info,
 * read, move, rename, delete) and the mapping of the IDE's node events to the node type's files, which the subclasses
 * name in {@link #exportToDisk(File, FileSyncableIDENode)}, {@link #deleteFiles}, {@link #moveFiles} and
 * {@link #renameFiles}.
 *
 * @param <T> the type of the synchronised nodes
 */
public abstract class AbstractFileIDENodeSynchronisationHandler<T extends FileSyncableIDENode> extends BaseFileSyncHandler {

	/**
	 * Meta info property naming which of a node's files a file is.
	 */
	private static final String FILE_TYPE_PROPERTY = "TYPE";

	private final FileMetaInfoHandler fileMetaInfoHandler;

	protected AbstractFileIDENodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
		super(ideContext);
		this.fileMetaInfoHandler = fileMetaInfoHandler;
	}

	/*
	 * the node type's files
	 */

	/**
	 * Writes the files of the node into the directory of its package.
	 */
	protected abstract boolean exportToDisk(File directory, T node);

	/**
	 * Deletes the files of the node from the directory of its package.
	 */
	protected abstract boolean deleteFiles(File directory, T node);

	/**
	 * Moves the files of the node from the directory of its old package to the one of its new package.
	 */
	protected abstract boolean moveFiles(File oldDirectory, File newDirectory, T node);

	/**
	 * Renames the files of the node, which still carry the old name, after the node's current name.
	 */
	protected abstract boolean renameFiles(File directory, T node, Identifier oldName);

	/*
	 * IDENodeSynchronisationHandler
	 */

	@Override
	@SuppressWarnings("unchecked")
	public boolean exportToDisk(FileSyncableIDENode node, File rootDirectory) {
		File directory = ExternalEditorSynchronisationUtil.resolveDirectory(node, rootDirectory);
		// Missing package directories are created first. If that fails, false is returned and the
		// subclass is never called.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			return false;
		}
		// This cast is not checked at run time, so a node of another type fails only where the
		// subclass uses it as T.
		return exportToDisk(directory, (T) node);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean nodeKilled(FileSyncableIDENode node, File rootDirectory) {
		// The directory is resolved from the node as it is now, so the node still has to be at the
		// place its files are in.
		return deleteFiles(ExternalEditorSynchronisationUtil.resolveDirectory(node, rootDirectory), (T) node);
	}

	/**
	 * @param node the moved node, already at its new place
	 * @param oldParent the package (or other file syncable ancestor) the node was in before
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean nodeMoved(FileSyncableIDENode node, FileSyncableIDENode oldParent, File rootDirectory) {
		File oldDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(oldParent, rootDirectory);
		File newDirectory = ExternalEditorSynchronisationUtil.resolveDirectory(node, rootDirectory);
		// If both places resolve to the same directory, the files are already where they belong
		// and nothing is moved.
		if (oldDirectory.equals(newDirectory)) {
			return true;
		}
		// Only the target directory is created here. The old directory is left as it is, even if
		// it is now empty.
		if (!newDirectory.isDirectory() && !newDirectory.mkdirs()) {
			return false;
		}
		return moveFiles(oldDirectory, newDirectory, (T) node);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean nodeRenamed(FileSyncableIDENode renamedNode, Identifier oldName, File rootDirectory) {
		// The directory comes from the node after the rename, and the old name lets the subclass
		// find the files that still carry it.
		return renameFiles(ExternalEditorSynchronisationUtil.resolveDirectory(renamedNode, rootDirectory), (T) renamedNode, oldName);
	}

	/**
	 * Nodes of this type are not created from files that appear on disk; such a file stays as it is.
	 */
	@Override
	public void importToIDE(File sourceFile, @Nullable FileSyncableIDENode parentNode, Identifier newName) {
		// This is logged rather than thrown, so the disk event ends here and the file keeps its
		// content and header.
		Logger.fatal(ln.base_data.text.Text.safeValueOf("no node is created for the file " + sourceFile));
	}

	@Override
	public void removeUUIDTag(File sourceFile) {
		fileMetaInfoHandler.removeMetaInfo(sourceFile);
	}

	/*
	 * file helpers
	 */

	/**
	 * @return the meta info of a file of the node: its UUID and which of the node's files it is
	 */
	protected FileMetaInfo createMetaInfo(FileSyncableIDENode node, String fileType) {
		// The UUID ties the file back to its node, and the TYPE property tells the node's files
		// apart, e.g. TYPE=RESOURCE.
		return new FileMetaInfo(node.createDashboardDataKey().getNodeUUID(),
		                        Collections.singletonMap(FILE_TYPE_PROPERTY, fileType));
	}

	@Nullable
	protected String getFileType(@Nullable FileMetaInfo fileMetaInfo) {
		return fileMetaInfo == null ? null : fileMetaInfo.getProperty(FILE_TYPE_PROPERTY);
	}

	protected boolean isFileType(@Nullable FileMetaInfo fileMetaInfo, String fileType) {
		// Null meta info or a missing type property gives false. fileType itself must not be null.
		return fileType.equals(getFileType(fileMetaInfo));
	}

	/**
	 * Writes the source code with the meta info to the file.
	 */
	protected boolean exportFile(File file, FileMetaInfo fileMetaInfo, @Nullable String sourceCode) {
		// Null source code is written as an empty body, so the file still gets its meta info.
		return fileMetaInfoHandler.writeFile(ideContext, file, fileMetaInfo, sourceCode == null ? "" : sourceCode);
	}

	/**
	 * @return the source code of the file without its meta info
	 */
	@Nullable
	protected String readSourceCode(File file) {
		return fileMetaInfoHandler.readSourceCode(ideContext, file);
	}

	/**
	 * Deletes the file; a file that is not there counts as deleted.
	 */
	protected boolean deleteFile(Path file) {
		try {
			// A file that does not exist counts as deleted. An I/O error, such as a non-empty
			// directory, is logged and gives false.
			Files.deleteIfExists(file);
			return true;
		} catch (IOException e) {
			Logger.fatal(e);
			return false;
		}
	}

	/**
	 * Moves the file with the given name from one directory to the other; a file that is not there counts as moved.
	 */
	protected boolean moveFile(File oldDirectory, File newDirectory, String fileName) {
		File source = new File(oldDirectory, fileName);
		// A source file that does not exist counts as moved, so a node whose files were never
		// written can still be moved.
		if (!source.exists()) {
			return true;
		}
		try {
			// With REPLACE_EXISTING, a file of the same name in the new directory is overwritten.
			Files.move(source.toPath(), new File(newDirectory, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Logger.fatal(e);
			return false;
		}
	}

	/**
	 * Renames a file of the directory; a file that is not there or already has the name counts as renamed.
	 */
	protected boolean renameFile(File directory, String oldFileName, String newFileName) {
		File source = new File(directory, oldFileName);
		// Equal names are checked first, so a file is never moved onto itself.
		if (oldFileName.equals(newFileName) || !source.exists()) {
			return true;
		}
		try {
			Files.move(source.toPath(), new File(directory, newFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Logger.fatal(e);
			return false;
		}
	}
}
