package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.ListBulletBlock}.
 * <p>
 * One item of a {@link ListBlock}.
 */
public class ListBulletBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	public ListBulletBlock(MediaBlock content) {
		addChild(content);
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<li>");
		appendChildrenHTML(html);
		html.append("</li>");
	}
}
