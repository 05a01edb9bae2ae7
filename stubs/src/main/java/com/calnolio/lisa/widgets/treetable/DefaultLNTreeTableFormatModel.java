package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.widgets.table.ColumnWidthContainer;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel}.
 * <p>
 * Plain formats: every cell in its column's format ({@link LNCellFormatFactory#FORMAT_TRAVERSABLE_LEFT}),
 * no row format, the symbol of nodes that have one ({@link FormatableNode}, {@link SymbolOwner}); keeps
 * the column widths and row heights the user sets.
 */
public class DefaultLNTreeTableFormatModel implements LNTreeTableFormatModel {

	/** The height of a row the user gave no height. */
	private static final int DEFAULT_ROW_HEIGHT = 20;

	private final ColumnWidthSupport columnWidthSupport;
	private final Map<Object, Integer> rowHeights = new IdentityHashMap<>();
	private final List<LNTreeTableModel.Listener> listeners = new ArrayList<>();

	public DefaultLNTreeTableFormatModel() {
		this(new DefaultColumnWidthSupport());
	}

	public DefaultLNTreeTableFormatModel(ColumnWidthSupport columnWidthSupport) {
		this.columnWidthSupport = columnWidthSupport == null ? new DefaultColumnWidthSupport() : columnWidthSupport;
	}

	/**
	 * @return where the column widths are kept
	 */
	protected ColumnWidthSupport getColumnWidthSupport() {
		return columnWidthSupport;
	}

	@Override
	public LNCellFormat getCellFormat(Object node, int column, boolean expanded) {
		return getColumnCellFormat(column, expanded);
	}

	@Override
	public LNCellFormat getRowFormat(Object node, boolean expanded) {
		return null;
	}

	@Override
	public LNCellFormat getColumnCellFormat(int column, boolean expanded) {
		return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column, boolean expanded) {
		return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
	}

	@Override
	public Symbol getSymbol(Object node) {
		Symbol symbol = null;
		if (node instanceof FormatableNode) {
			symbol = ((FormatableNode) node).getSymbol();
		} else if (node instanceof SymbolOwner) {
			symbol = ((SymbolOwner) node).getSymbol();
		} else if (node instanceof Symbol) {
			symbol = (Symbol) node;
		}
		return symbol == null ? Symbol.NIL : symbol;
	}

	@Override
	public LNTableCellType getCellType(Object node, int column) {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	public int getRowHeight(Object node, boolean expanded, UIScaleContext uiScaleContext) {
		int height = rowHeights.getOrDefault(node, DEFAULT_ROW_HEIGHT);
		return uiScaleContext == null ? height : uiScaleContext.scaleValue(height);
	}

	@Override
	public void setRowHeight(Object node, int height) {
		rowHeights.put(node, height);
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.ROW_HEIGHT_CHANGED));
	}

	@Override
	public void setRowHeight(NodeHeightContainer[] heightContainers) {
		for (NodeHeightContainer container : heightContainers) {
			rowHeights.put(container.getNode(), container.getHeight());
		}
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.ROW_HEIGHT_CHANGED));
	}

	@Override
	public int getColumnLabelRowHeight(int labelRow, UIScaleContext uiScaleContext) {
		return 0;
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		int width = columnWidthSupport.getColumnWidth(column);
		return width <= 0 || uiScaleContext == null ? width : uiScaleContext.scaleValue(width);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		columnWidthSupport.setColumnWidth(column, width);
	}

	@Override
	public void setColumnWidth(ColumnWidthContainer[] columnWidths) {
		for (ColumnWidthContainer container : columnWidths) {
			setColumnWidth(container.getColumn(), container.getWidth());
		}
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.COLUMN_WIDTH_CHANGED));
	}

	@Override
	public double getColumnAdjustingWeight(int column) {
		return columnWidthSupport.getColumnAdjustingWeight(column);
	}

	@Override
	public void setColumnAdjustingWeight(int column, double weight) {
		columnWidthSupport.setColumnAdjustingWeight(column, weight);
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.COLUMN_WIDTH_CHANGED));
	}

	@Override
	public int getResizeColumnIndex(int column) {
		return columnWidthSupport.getResizeColumnIndex(column);
	}

	@Override
	public void addTreeTableModelListener(LNTreeTableModel.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTreeTableModelListener(LNTreeTableModel.Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the tree tables showing this format that it changed.
	 */
	protected void fireTreeTableModelEvent(LNTreeTableModelEvent event) {
		for (LNTreeTableModel.Listener listener : new ArrayList<>(listeners)) {
			listener.treeTableChanged(event);
		}
	}
}
