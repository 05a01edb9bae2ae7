package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.filehandler.JavaClassNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.PackageNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;

import java.io.File;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * An event used in {@link ExternalFileEventHandler}.
 */
class IDEFileSyncEvent {

	/**
	 * Differ the events to have a proper handling.
	 */
	public enum Operation {
		/**
		 * Import the file to the IDE.
		 */
		IMPORT_TO_IDE,
		/**
		 * Delete the file complete file or the node in the IDE.
		 */
		DELETE,
		/**
		 * The file has been moved outside the targeted project.
		 */
		MOVED_OUTSIDE_PROJECT,
		/**
		 * Move an already existing node in the IDE.
		 */
		MOVE,
		/**
		 * Just force a refresh on the node in the IDE, used for modified files.
		 */
		REFRESH
	}

	private Operation operation;

	private FileMetaInfo fileMetaInfo;

	private File targetFile;

	/**
	 * Creates a new instance with the given parameter.
	 *
	 * @param operation 		the {@link Operation} to perform
	 * @param targetFile 	the target file for this operation.
	 */
	IDEFileSyncEvent(final Operation operation, final File targetFile) {
		this(operation, null, targetFile);
	}

	/**
	 * Creates a new instance with the given parameter.
	 *
	 * @param operation 		the {@link Operation} to preform
	 * @param fileMetaInfo 	the {@link FileMetaInfo} to be handled
	 * @param targetFile 	the target file for this operation.
	 */
	IDEFileSyncEvent(final Operation operation, final FileMetaInfo fileMetaInfo, final File targetFile) {
		this.operation = operation;
		this.fileMetaInfo = fileMetaInfo;
		this.targetFile = targetFile;
	}

	/**
	 * Return the UUID for the processed file if possible.
	 *
	 * @param ideContext          the {@link IDEContext}
	 * @param fileMetaInfoHandler the handler used to read the {@link FileMetaInfo}
	 * @return the UUID or null if the file does not contain one.
	 */
	public UUID getUUID(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
		FileMetaInfo metaInfo = getFileMetaInfo(ideContext, fileMetaInfoHandler);

		return (metaInfo == null) ? null : metaInfo.getUUID();
	}

	/**
	 * The lazy getter for the internal {@link FileMetaInfo}.
	 *
	 * @param ideContext          the {@link IDEContext}
	 * @param fileMetaInfoHandler the handler used to read the {@link FileMetaInfo}
	 * @return the {@link FileMetaInfo} instance, null if not available or could not be read
	 */
	@Nullable
	public FileMetaInfo getFileMetaInfo(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
		// The meta info is read from disk at most once per event and then cached. An event built
		// with an explicit FileMetaInfo never reads disk at all.
		if (this.fileMetaInfo != null) {
			return this.fileMetaInfo;
		}

		// Directories carry their UUID through the package handler. Source files carry it through
		// the meta-info handler. Any other file, including a deleted one, yields null and is not
		// cached, so it is retried on the next call.
		if (this.targetFile.isDirectory()) {
			// sollte gelesen werden, damit die UUID importiert wird
			this.fileMetaInfo = new FileMetaInfo(PackageNodeSynchronisationHandler.readUUID(this.targetFile));
		} else if (this.targetFile.exists() && JavaClassNodeSynchronisationHandler.isSourceCodeFile(this.targetFile)) {
			this.fileMetaInfo = fileMetaInfoHandler.readFileMetaInfo(ideContext, this.targetFile);
		} else {
			return null;
		}

		return this.fileMetaInfo;
	}

	public Operation getOperation() {
		return this.operation;
	}

	/**
	 * The copy keeps only the target file. The cached meta info is dropped and will be read again
	 * from disk.
	 */
	public IDEFileSyncEvent cloneEventAndSetOperation(final Operation operation) {
		return new IDEFileSyncEvent(operation, this.targetFile);
	}

	@Override
	public String toString() {
		UUID uuid = this.fileMetaInfo == null ? null : this.fileMetaInfo.getUUID();
		// Shows a null UUID until getFileMetaInfo has been called.
		return this.operation.toString() + " with uuid: " + uuid + " for file: " + this.targetFile;
	}

	public File getTargetFile() {
		return this.targetFile;
	}

}
