package com.calnolio.lisa.doc.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.PhraseTokenizer}.
 * <p>
 * Splits a text into phrases for a document paragraph: web addresses ({@code http://}, {@code https://},
 * {@code www.}) become hyperlinks, the rest stays text (line breaks kept).
 */
public class PhraseTokenizer {

	private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+[^\\s<>\".,;:!?)]");

	private final String text;

	public PhraseTokenizer(Data text) {
		this.text = text == null || text.isNIL() ? "" : text.toString();
	}

	/** @return a paragraph of the text's phrases */
	public ParagraphBlock createParagraphBlock() {
		return createParagraphBlock(null);
	}

	/** @return a paragraph of the text's phrases in paragraph style {@code paragraphStyleID} */
	public ParagraphBlock createParagraphBlock(String paragraphStyleID) {
		ParagraphBlock paragraph = new ParagraphBlock();
		paragraph.setParagraphStyleID(paragraphStyleID);
		Matcher matcher = LINK.matcher(text);
		int start = 0;
		while (matcher.find()) {
			if (matcher.start() > start) {
				paragraph.addContent(new TextContent(text.substring(start, matcher.start())));
			}
			String link = matcher.group();
			paragraph.addContent(new HyperlinkContent(link, link.startsWith("www.") ? "https://" + link : link));
			start = matcher.end();
		}
		if (start < text.length() || start == 0) {
			paragraph.addContent(new TextContent(text.substring(start)));
		}
		return paragraph;
	}
}
