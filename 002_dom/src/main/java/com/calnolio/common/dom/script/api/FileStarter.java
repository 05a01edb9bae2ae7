package com.calnolio.common.dom.script.api;

import ln.source.api.ScriptExecutionException;

/**
 * Implemented by nodes that can start the processing of a file.
 */
public interface FileStarter {

	/** key under which a file starter is registered. */
	String FILE_STARTER_KEY = "FILE_STARTER_KEY";

	/**
	 * Starts the processing of a file with the given vfs id.
	 * 
	 * @param vfsId vfs id of the file to process.
	 * @throws ScriptExecutionException if the file cannot be processed.
	 */
	void startFile(long vfsId) throws ScriptExecutionException;

}
