package com.calnolio.lisa.doc;

import java.io.File;

import javax.swing.event.ChangeListener;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.MediaDocumentSource}.
 * <p>
 * Where an editor or viewer gets its document from, and where it hands back the user's changes.
 */
public interface MediaDocumentSource {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.MediaDocumentSource.EditorCallback}. */
	interface EditorCallback {

		/** @return the document as the user edited it */
		MediaDocument getEditedMediaDocument();
	}

	/** @return the document to show */
	MediaDocument getMediaDocument();

	/** @return the document's title (for printing and saving), or null */
	default Data getMediaDocumentTitle() {
		return null;
	}

	/** @return where the document comes from, or null */
	default String getMediaDocumentURL() {
		return null;
	}

	/** Called when the user changed the document in an editor. */
	void changedByEditor(EditorCallback editorCallback);

	/** @return whether the document may embed large objects (files, images) */
	boolean isFatObjectsAllowed();

	/** Loads the bytes of an attached file into {@code targetFile}, telling {@code observer} when done. */
	void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File targetFile, FileLoaderObserver observer);

	/** Loads the bytes of an embedded image. */
	void loadAsynchronously(AbstractMediaDocumentImage image);

	/** @return how hyperlinks of the document are followed, or null when they are not */
	default MediaDocumentSourceHyperlinkHandler getHyperlinkHandler() {
		return null;
	}

	/**
	 * @param paragraphStyleID the paragraph style, null for plain paragraphs
	 * @param languageKey the language the document is shown in, null for the user's
	 * @return how the document's paragraphs of that style are laid out
	 */
	default ParagraphStyle getParagraphStyle(String paragraphStyleID, String languageKey) {
		return ParagraphStyle.of(paragraphStyleID);
	}

	/** Registers a listener told when the source's document changed. */
	default void addChangeListener(ChangeListener listener) {
		// a source whose document never changes tells nobody
	}

	default void removeChangeListener(ChangeListener listener) {
		// a source whose document never changes tells nobody
	}
}
