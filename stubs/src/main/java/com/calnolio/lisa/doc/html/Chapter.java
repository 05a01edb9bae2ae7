package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.Chapter}.
 * <p>
 * A chapter of a book of documents (e.g. a help topic): its document and its sub chapters.
 */
public interface Chapter {

	/** @return the chapter's document */
	MediaDocument getMediaDocument();

	/** @return the sub chapters, in order */
	Chapter[] getChapterChildren();

	/** @return the title used when the chapter is printed */
	String getPrintDocumentTitle();

	/** @return whether printing includes the sub chapters */
	boolean isRecursivePrintable();
}
