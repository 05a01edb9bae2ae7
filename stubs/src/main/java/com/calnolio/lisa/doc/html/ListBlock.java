package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.ListBlock}.
 * <p>
 * A numbered or bulleted list.
 */
public class ListBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	private final boolean numbered;

	public ListBlock(boolean numbered) {
		this.numbered = numbered;
	}

	public boolean isNumbered() {
		return numbered;
	}

	public void addBullet(ListBulletBlock bullet) {
		addChild(bullet);
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append(numbered ? "<ol>" : "<ul>");
		appendChildrenHTML(html);
		html.append(numbered ? "</ol>" : "</ul>");
	}
}
