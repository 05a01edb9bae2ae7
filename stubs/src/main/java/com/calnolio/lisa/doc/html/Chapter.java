package com.calnolio.lisa.doc.html;

import java.io.IOException;
import java.util.List;

import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.util.SearchContext;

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

	/**
	 * Adds this chapter's help topic to {@code foundTopics} if it matches {@code context}'s search. Declared here, on
	 * the chapter, so that it keeps its parameter type for topics used as a raw {@link HelpTopic}.
	 */
	void search(SearchContext context, List<HelpTopic> foundTopics) throws HelpNotAvailableException, IOException;
}
