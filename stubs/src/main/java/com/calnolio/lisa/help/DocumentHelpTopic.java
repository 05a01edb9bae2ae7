package com.calnolio.lisa.help;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.util.SearchContext;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.time.point.DateTime;

/**
 * A help topic read by the {@link HelpManager}: a titled document with sub topics. (Implementation class of the help
 * stand-ins.)
 */
final class DocumentHelpTopic implements HelpTopic<DocumentHelpTopic> {

	private final HelpID helpID;
	private final String title;
	private final MediaDocument document;
	private final DateTime lastChange;
	private final List<DocumentHelpTopic> children = new ArrayList<>();
	private DocumentHelpTopic parent;
	private String highlightString;

	DocumentHelpTopic(HelpID helpID, String title, MediaDocument document, DateTime lastChange) {
		this.helpID = helpID;
		this.title = title;
		this.document = document;
		this.lastChange = lastChange;
	}

	void addChild(DocumentHelpTopic child) {
		child.parent = this;
		children.add(child);
	}

	@Override
	public HelpID getHelpID() {
		return helpID;
	}

	@Override
	public MediaDocument getMediaDocument() {
		return document;
	}

	@Override
	public Chapter[] getChapterChildren() {
		return children.toArray(new Chapter[0]);
	}

	@Override
	public String getPrintDocumentTitle() {
		return title;
	}

	@Override
	public boolean isRecursivePrintable() {
		return true;
	}

	@Override
	public String getHighlightString() {
		return highlightString;
	}

	@Override
	public void setHighlightString(String highlightString) {
		this.highlightString = highlightString;
	}

	@Override
	public void clearHighlightStrings() {
		highlightString = null;
		for (DocumentHelpTopic child : children) {
			child.clearHighlightStrings();
		}
	}

	@Override
	public void search(SearchContext context, List<HelpTopic> foundTopics) throws HelpNotAvailableException, IOException {
		String searched = context.getSearchObject().toString();
		if (context.found(title, searched) || context.found(document.getText(), searched)) {
			foundTopics.add(this);
		}
		for (DocumentHelpTopic child : children) {
			child.search(context, foundTopics);
		}
	}

	@Override
	public Name getName(UITranslationService translationService) {
		return getName();
	}

	@Override
	public Name getName() {
		return Name.safeValueOf(title);
	}

	@Override
	public boolean hasObservableChanges() {
		return false;
	}

	@Override
	public DateTime getLastChangeDate() {
		return lastChange;
	}

	@Override
	public DocumentHelpTopic getChild(int index) {
		return children.get(index);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public Iterator<DocumentHelpTopic> getChildIterator() {
		return Collections.unmodifiableList(children).iterator();
	}

	@Override
	public int getIndexOf(HelpTopic child) {
		return children.indexOf(child);
	}

	@Override
	public DocumentHelpTopic getParent() {
		return parent;
	}

	@Override
	public DocumentHelpTopic strip() {
		return this;
	}

	@Override
	public DocumentHelpTopic getHelpTopicRoot() {
		return parent == null ? this : parent.getHelpTopicRoot();
	}

	@Override
	public Symbol getSymbol() {
		return Symbol.HELP_16;
	}

	@Override
	public int getRowFormatID() {
		return 0;
	}

	@Override
	public String getHistoryKey() {
		return "HelpTopic_" + helpID;
	}

	@Override
	public String getCurrentRelevantLanguageKey() {
		return null;
	}

	@Override
	public byte getRootType() {
		return 0;
	}

	@Override
	public long getOID() {
		return -1L;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isCopyAsHyperlinkAvailable() {
		return true;
	}

	@Override
	public String toString() {
		return title;
	}
}
