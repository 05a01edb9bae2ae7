package com.calnolio.common.ide.externaleditor.fileinfo;

import com.calnolio.common.ide.IDEContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * A file handler is responsible for writing and reading the file meta infos.
 */
public interface FileMetaInfoHandler {

	/**
	 * Writes the meta info and the file content to the given file.
	 */
	boolean writeFile(IDEContext context, File file, FileMetaInfo metaInfo, String fileContent);

	/**
	 * Reads the meta info from the given file. If the file isn't a valid file, <code>null</code> is returned.
	 */
	@Nullable
	FileMetaInfo readFileMetaInfo(IDEContext context, File file);

	/**
	 * Reads the source code from the given file
	 */
	String readSourceCode(IDEContext context, File file);

	/**
	 * Removes the meta info from the given file
	 */
	void removeMetaInfo(File file);

}
