package com.calnolio.lisa.doc.embedded;

import java.io.File;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.embedded.FileLoaderObserver}.
 * <p>
 * Told when an attached file has been loaded (asynchronously) into a local file, or failed to.
 */
public interface FileLoaderObserver {

	void fileLoaded(MediaDocumentFile file, File localFile);

	void fileLoadFailed(MediaDocumentFile file, Exception cause);
}
