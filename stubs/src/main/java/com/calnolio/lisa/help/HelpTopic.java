package com.calnolio.lisa.help;

import java.util.Iterator;

import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.locale.spi.UITranslationService;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.time.point.DateTime;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpTopic}.
 * <p>
 * A topic of a help book: a chapter with a name, a document and sub topics, which can be searched and highlighted.
 *
 * @param <T> the kind of the topic's parent and children
 */
public interface HelpTopic<T extends HelpTopic<T>> extends Chapter, HelpIDHolder {

	/** @return the text highlighted in the topic's document, or null */
	String getHighlightString();

	void setHighlightString(String highlightString);

	/** Removes the highlighting from this topic and its sub topics. */
	void clearHighlightStrings();

	/** @return the name in the language of {@code translationService} */
	Name getName(UITranslationService translationService);

	/** @return the name in the user's language */
	Name getName();

	/** @return whether the topic changes while shown, so views must observe it */
	boolean hasObservableChanges();

	/** @return when the topic was changed last, NIL when not known */
	DateTime getLastChangeDate();

	T getChild(int index);

	int getChildCount();

	Iterator<T> getChildIterator();

	/** @return the index of {@code child} among the sub topics, or -1 */
	int getIndexOf(HelpTopic child);

	/** @return the parent topic, or null for the root */
	T getParent();

	/** @return the topic without decorations (e.g. the highlighting); itself when it has none */
	T strip();

	/** @return the root of the topic's book */
	T getHelpTopicRoot();

	/** @return the symbol shown for the topic */
	Symbol getSymbol();

	/** @return the row format of the topic in tree views */
	int getRowFormatID();

	/** @return the key under which visits of the topic are kept in the navigation history */
	String getHistoryKey();

	/** @return the key of the language the topic's document is in, or null for the user's language */
	String getCurrentRelevantLanguageKey();

	/** @return the kind of the book the topic belongs to */
	byte getRootType();

	/** @return the object id of the topic's book */
	long getOID();

	/** @return whether the topic is hidden in the table of contents */
	boolean isHidden();

	/** @return whether a hyperlink to the topic can be copied */
	boolean isCopyAsHyperlinkAvailable();
}
