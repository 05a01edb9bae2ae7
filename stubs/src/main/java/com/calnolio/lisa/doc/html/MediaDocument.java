package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calnolio.lisa.doc.embedded.MediaDocumentObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.MediaDocument}.
 * <p>
 * A rich text document: paragraphs, tables and lists of texts, hyperlinks and embedded objects. It gives its plain text
 * and its HTML; {@link MediaPartExternalizer} stores it as bytes.
 */
public class MediaDocument extends MediaBlock {

	private static final long serialVersionUID = 1L;

	/** Style id of the paragraphs of preformatted text (line breaks and spaces kept, fixed width font). */
	public static final String PREFORMATTED_STYLE = "p_preformatted";

	/** An empty document. */
	public MediaDocument() {
	}

	/** @return a document of {@code blocks} */
	public static MediaDocument createMediaDocument(List<? extends MediaBlock> blocks) {
		MediaDocument document = new MediaDocument();
		for (MediaBlock block : blocks) {
			document.addBlock(block);
		}
		return document;
	}

	/**
	 * @param text plain text; each line becomes a paragraph
	 * @param preformatted whether the lines keep their spaces and are shown in a fixed width font (source text)
	 * @return the document of {@code text}
	 */
	public static MediaDocument fromString(String text, boolean preformatted) {
		MediaDocument document = new MediaDocument();
		if (text != null && !text.isEmpty()) {
			for (String line : text.split("\r\n|\r|\n", -1)) {
				ParagraphBlock paragraph = new ParagraphBlock(new TextContent(line));
				if (preformatted) {
					paragraph.setParagraphStyleID(PREFORMATTED_STYLE);
				}
				document.addBlock(paragraph);
			}
		}
		return document;
	}

	public void addBlock(MediaBlock block) {
		addChild(block);
	}

	/** @return whether the document has no text and no embedded object */
	public boolean isEmpty() {
		for (MediaContent content : getContentChildren()) {
			if (content instanceof MediaDocumentObject || !content.getText().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** @return the embedded objects (images, files), in document order */
	public Iterator<MediaDocumentObject> objectIterator() {
		return collectObjects(new ArrayList<>()).iterator();
	}

	/** @return the document as HTML page */
	public String toHTML() {
		StringBuilder html = new StringBuilder("<html><head><style>p." + PREFORMATTED_STYLE
				+ " {font-family: monospace; white-space: pre; margin: 0}</style></head><body>");
		appendHTML(html);
		return html.append("</body></html>").toString();
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		appendChildrenHTML(html);
	}

	@Override
	public String toString() {
		return getText();
	}
}
