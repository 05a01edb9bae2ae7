package com.calnolio.lisa.doc.html;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.TableBlock}.
 * <p>
 * A table of rows. Its lines: 0 none, 1 the outer border, 2 all cell borders.
 */
public class TableBlock extends MediaBlock {

	private static final long serialVersionUID = 1L;

	private final byte lines;
	private byte cellPadding = 2;
	private byte horizontalAlignment;
	private boolean horizontalFill;
	private boolean margin = true;

	/** @param lines 0 no lines, 1 outer border, 2 all cell borders */
	public TableBlock(byte lines) {
		this.lines = lines;
	}

	public void addTableRow(TableRowBlock row) {
		addChild(row);
	}

	public int getRowCount() {
		return getChildCount();
	}

	public TableRowBlock getTableRow(int index) {
		return (TableRowBlock) children.get(index);
	}

	public void setCellPadding(byte cellPadding) {
		this.cellPadding = cellPadding;
	}

	/** Sets the table's alignment: 0 left, 1 centre, 2 right. */
	public void setHorizontalAlignment(byte horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	/** Whether the table takes the full width. */
	public void setHorizontalFill(boolean horizontalFill) {
		this.horizontalFill = horizontalFill;
	}

	/** Whether the table keeps a margin to the text around it. */
	public void setMargin(boolean margin) {
		this.margin = margin;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<table cellspacing=\"0\" cellpadding=\"").append(cellPadding).append('"');
		if (lines > 0) {
			html.append(" border=\"1\"");
		}
		if (horizontalFill) {
			html.append(" width=\"100%\"");
		}
		if (horizontalAlignment != 0) {
			html.append(" align=\"").append(horizontalAlignment == 1 ? "center" : "right").append('"');
		}
		if (!margin) {
			html.append(" style=\"margin:0\"");
		}
		html.append('>');
		appendChildrenHTML(html);
		html.append("</table>");
	}
}
