package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.ParagraphBlock}.
 * <p>
 * A paragraph of inline contents, with an optional paragraph style id.
 */
public class ParagraphBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	private String paragraphStyleID;

	public ParagraphBlock() {
	}

	public ParagraphBlock(MediaContent content) {
		addContent(content);
	}

	public void addContent(MediaContent content) {
		addChild(content);
	}

	public String getParagraphStyleID() {
		return paragraphStyleID;
	}

	public void setParagraphStyleID(String paragraphStyleID) {
		this.paragraphStyleID = paragraphStyleID;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<p");
		if (paragraphStyleID != null) {
			html.append(" class=\"").append(MediaContent.escape(paragraphStyleID)).append('"');
		}
		html.append('>');
		appendChildrenHTML(html);
		html.append("</p>");
	}
}
