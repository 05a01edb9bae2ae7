package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.TableRowBlock}.
 * <p>
 * A table row of cells.
 */
public class TableRowBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	public TableRowBlock() {
	}

	public void addTableDataBlock(TableDataBlock cell) {
		addChild(cell);
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<tr>");
		appendChildrenHTML(html);
		html.append("</tr>");
	}

	@Override
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (MediaBlock cell : getBlockChildren()) {
			if (text.length() > 0) {
				text.append('\t');
			}
			text.append(cell.getText());
		}
		return text.toString();
	}
}
