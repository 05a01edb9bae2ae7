package com.calnolio.lisa.help;

import java.io.File;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpMediaDocumentSourceBook}.
 * <p>
 * A help topic as one document (e.g. to print it): its document and, when it prints recursively, those of its sub
 * topics, each under its title. Read only.
 */
public class HelpMediaDocumentSourceBook extends AbstractMediaDocumentSource {

	private final HelpTopic<?> topic;

	/** @param hyperlinkHandler follows the book's links, or null */
	public HelpMediaDocumentSourceBook(HelpTopic<?> topic, MediaDocumentSourceHyperlinkHandler hyperlinkHandler) {
		this.topic = topic;
		setHyperlinkHandler(hyperlinkHandler);
	}

	@Override
	public Data getMediaDocumentTitle() {
		return Text.valueOf(topic.getPrintDocumentTitle());
	}

	@Override
	public MediaDocument getMediaDocument() {
		MediaDocument book = new MediaDocument();
		append(book, topic, true);
		return book;
	}

	private static void append(MediaDocument book, Chapter chapter, boolean first) {
		if (!first) {
			book.addBlock(new ParagraphBlock(new TextContent(chapter.getPrintDocumentTitle(), "c_strong")));
		}
		MediaDocument document = chapter.getMediaDocument();
		if (document != null) {
			for (MediaBlock block : document.getBlockChildren()) {
				book.addBlock(block);
			}
		}
		if (chapter.isRecursivePrintable()) {
			for (Chapter child : chapter.getChapterChildren()) {
				append(book, child, false);
			}
		}
	}

	/** The book is read only: edits are not taken. */
	@Override
	public void changedByEditor(EditorCallback editorCallback) {
		throw new IllegalStateException("a help book is read only");
	}

	@Override
	public boolean isFatObjectsAllowed() {
		return false;
	}

	@Override
	public void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File targetFile, FileLoaderObserver observer) {
		observer.fileLoadFailed(mediaDocumentFile, new java.io.FileNotFoundException(mediaDocumentFile.getName()));
	}

	@Override
	public void loadAsynchronously(AbstractMediaDocumentImage image) {
		image.setImageData(null);
	}
}
