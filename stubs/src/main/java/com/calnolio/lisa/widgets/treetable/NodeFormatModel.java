package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.NodeFormatModel}.
 * <p>
 * Formats tree tables of {@link FormatableNode}s: a node's row looks as its row format id says
 * ({@code Resources.getInstance().getRowFormat(id)}, expanded or collapsed) and has that format's
 * height; the symbol is the node's.
 */
public class NodeFormatModel extends DefaultLNTreeTableFormatModel {

	public NodeFormatModel() {
		super();
	}

	public NodeFormatModel(ColumnWidthSupport columnWidthSupport) {
		super(columnWidthSupport);
	}

	/**
	 * @return the row format of the node, or null if it has none
	 */
	private LNTreeTableRowFormat rowFormatOf(Object node) {
		return node instanceof FormatableNode ? Resources.getInstance().getRowFormat(((FormatableNode) node).getRowFormatID()) : null;
	}

	@Override
	public LNCellFormat getRowFormat(Object node, boolean expanded) {
		LNTreeTableRowFormat rowFormat = rowFormatOf(node);
		if (rowFormat == null) {
			return super.getRowFormat(node, expanded);
		}
		return expanded ? rowFormat.getExpandedRowFormat() : rowFormat.getRowFormat();
	}

	@Override
	public int getRowHeight(Object node, boolean expanded, UIScaleContext uiScaleContext) {
		int set = super.getRowHeight(node, expanded, uiScaleContext);
		if (set > 0) {
			return set;
		}
		LNTreeTableRowFormat rowFormat = rowFormatOf(node);
		return rowFormat == null ? 0 : rowFormat.getHeight(expanded, uiScaleContext);
	}
}
