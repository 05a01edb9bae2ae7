package com.calnolio.lisa.doc.html;

import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.HyperlinkContent}.
 * <p>
 * A text that links to a target (a URL, or an id that the document source's hyperlink handler resolves).
 */
public class HyperlinkContent extends TextContent {

	private static final long serialVersionUID = 1L;

	private final String hyperlink;

	public HyperlinkContent(String text, String hyperlink) {
		super(text);
		this.hyperlink = hyperlink;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<a href=\"").append(escape(hyperlink == null ? "" : hyperlink)).append("\">").append(escape(getText()))
				.append("</a>");
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(((HyperlinkContent) o).hyperlink, hyperlink);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
