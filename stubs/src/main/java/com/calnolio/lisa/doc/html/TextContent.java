package com.calnolio.lisa.doc.html;

import java.util.Objects;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.TextContent}.
 * <p>
 * Text with an optional character style id (e.g. {@code "c_strong"}).
 */
public class TextContent extends MediaContent {

	private static final long serialVersionUID = 1L;

	private final String text;
	private final String characterStyleID;

	public TextContent(String text) {
		this(text, null);
	}

	public TextContent(Data text) {
		this(text == null ? "" : text.toString(), null);
	}

	public TextContent(String text, String characterStyleID) {
		this.text = text == null ? "" : text;
		this.characterStyleID = characterStyleID;
	}

	@Override
	public String getText() {
		return text;
	}

	/** @return the character style id, or null */
	public String getCharacterStyleID() {
		return characterStyleID;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		boolean strong = characterStyleID != null && characterStyleID.contains("strong");
		if (characterStyleID != null) {
			html.append("<span class=\"").append(escape(characterStyleID)).append("\">");
		}
		if (strong) {
			html.append("<b>");
		}
		html.append(escape(text));
		if (strong) {
			html.append("</b>");
		}
		if (characterStyleID != null) {
			html.append("</span>");
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextContent && o.getClass() == getClass() && ((TextContent) o).text.equals(text)
				&& Objects.equals(((TextContent) o).characterStyleID, characterStyleID);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
