package com.calnolio.lisa.doc.html;

import java.io.Serializable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.MediaContent}.
 * <p>
 * An inline piece of a document: text, hyperlink or embedded object.
 */
public abstract class MediaContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** @return the plain text of the content */
	public abstract String getText();

	/** Appends the content as HTML. */
	protected abstract void appendHTML(StringBuilder html);

	static String escape(String text) {
		StringBuilder b = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\n':
				b.append("<br>");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
