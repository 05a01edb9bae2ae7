package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.NodeFormatModel}.
 * <p>
 * Formats tree tables of {@link FormatableNode}s: a node's row looks as its row format id says
 * ({@code Resources.getInstance().getRowFormat(id)}, expanded or collapsed) and has that format's
 * height; the symbol is the node's. Each of these can be switched off.
 */
public class NodeFormatModel extends DefaultLNTreeTableFormatModel {

	private final boolean showSymbols;
	private final boolean useRowFormats;
	private final boolean useRowFormatHeights;

	public NodeFormatModel() {
		this(true, true, true, 0, 0);
	}

	public NodeFormatModel(ColumnWidthSupport columnWidthSupport) {
		super(columnWidthSupport);
		this.showSymbols = true;
		this.useRowFormats = true;
		this.useRowFormatHeights = true;
	}

	/**
	 * @param showSymbols whether the nodes' symbols are shown
	 * @param useRowFormats whether the rows look as the nodes' row formats say
	 * @param useRowFormatHeights whether the rows are as high as the nodes' row formats say
	 * @param defaultColumnWidth the width of columns not resized by the user (0: the table decides)
	 * @param defaultColumnAdjustingWeight the share of spare width of columns without weight of their own
	 */
	public NodeFormatModel(boolean showSymbols, boolean useRowFormats, boolean useRowFormatHeights, int defaultColumnWidth,
			double defaultColumnAdjustingWeight) {
		super(createColumnWidthSupport(defaultColumnWidth, defaultColumnAdjustingWeight));
		this.showSymbols = showSymbols;
		this.useRowFormats = useRowFormats;
		this.useRowFormatHeights = useRowFormatHeights;
	}

	private static ColumnWidthSupport createColumnWidthSupport(int defaultColumnWidth, double defaultColumnAdjustingWeight) {
		DefaultColumnWidthSupport support = new DefaultColumnWidthSupport();
		support.setDefaultColumnWidth(defaultColumnWidth);
		support.setDefaultColumnAdjustingWeight(defaultColumnAdjustingWeight);
		return support;
	}

	@Override
	public Symbol getSymbol(Object node) {
		return showSymbols ? super.getSymbol(node) : Symbol.NIL;
	}

	/**
	 * @return the row format of the node, or null if it has none
	 */
	private LNTreeTableRowFormat rowFormatOf(Object node) {
		return node instanceof FormatableNode ? Resources.getInstance().getRowFormat(((FormatableNode) node).getRowFormatID()) : null;
	}

	@Override
	public LNCellFormat getRowFormat(Object node, boolean expanded) {
		LNTreeTableRowFormat rowFormat = useRowFormats ? rowFormatOf(node) : null;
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
		LNTreeTableRowFormat rowFormat = useRowFormatHeights ? rowFormatOf(node) : null;
		return rowFormat == null ? 0 : rowFormat.getHeight(expanded, uiScaleContext);
	}
}
