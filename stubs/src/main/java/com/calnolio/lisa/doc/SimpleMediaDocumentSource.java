package com.calnolio.lisa.doc;

import java.io.File;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.SimpleMediaDocumentSource}.
 * <p>
 * Gives a fixed document; edits are kept in it. Embedded files and images carry no loadable bytes here.
 */
public class SimpleMediaDocumentSource extends AbstractMediaDocumentSource {

	private MediaDocument document;

	public SimpleMediaDocumentSource(MediaDocument document) {
		this.document = document == null ? new MediaDocument() : document;
	}

	@Override
	public MediaDocument getMediaDocument() {
		return document;
	}

	@Override
	public void changedByEditor(EditorCallback editorCallback) {
		document = editorCallback.getEditedMediaDocument();
		fireDocumentSourceChanged();
	}

	@Override
	public boolean isFatObjectsAllowed() {
		return false;
	}

	/** Tells {@code observer} that the file can't be loaded: the document carries no file bytes. */
	@Override
	public void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File targetFile, FileLoaderObserver observer) {
		observer.fileLoadFailed(mediaDocumentFile, new java.io.FileNotFoundException(mediaDocumentFile.getName()));
	}

	/** Leaves the image without bytes: the document carries none. */
	@Override
	public void loadAsynchronously(AbstractMediaDocumentImage image) {
		image.setImageData(null);
	}
}
