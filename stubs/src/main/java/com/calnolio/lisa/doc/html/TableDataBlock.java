package com.calnolio.lisa.doc.html;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.TableDataBlock}.
 * <p>
 * A table cell holding blocks; a header cell is shown bold.
 */
public class TableDataBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	private boolean header;
	private byte horizontalAlignment;

	/** An empty cell. */
	public TableDataBlock() {
	}

	/** A cell with a paragraph of {@code text}. */
	public TableDataBlock(String text) {
		addBlock(new ParagraphBlock(new TextContent(text)));
	}

	/** A cell with {@code block}. */
	public TableDataBlock(MediaBlock block) {
		addBlock(block);
	}

	/** A (header) cell with a paragraph of {@code text}. */
	public TableDataBlock(boolean header, Data text) {
		this.header = header;
		addBlock(new ParagraphBlock(new TextContent(text)));
	}

	public void addBlock(MediaBlock block) {
		addChild(block);
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	/** @return 0 left, 1 centre, 2 right */
	public byte getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/** Sets the alignment: 0 left, 1 centre, 2 right. */
	public void setHorizontalAlignment(byte horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		String tag = header ? "th" : "td";
		html.append('<').append(tag);
		if (horizontalAlignment != 0) {
			html.append(" align=\"").append(horizontalAlignment == 1 ? "center" : "right").append('"');
		}
		html.append('>');
		appendChildrenHTML(html);
		html.append("</").append(tag).append('>');
	}
}
