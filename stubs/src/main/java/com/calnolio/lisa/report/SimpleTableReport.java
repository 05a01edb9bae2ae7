package com.calnolio.lisa.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.report.SimpleTableReport}.
 * <p>
 * A read-only table to show (see {@link SimpleTableReportViewer}): columns with one or more header lines and an
 * alignment, some of them fixed at the left edge, and rows of values. A value may carry a symbol and be a hyperlink
 * with an id that a {@link HyperlinkHandler} receives.
 */
public class SimpleTableReport implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Alignments of columns. */
	public static final byte LEFT = 1, CENTER = 2, RIGHT = 3;

	/** A report without columns and rows. */
	public static final SimpleTableReport EMPTY = new SimpleTableReport();

	/** A column: alignment, header lines, and whether it stays fixed at the left edge. */
	public static final class Column implements Serializable {
		private static final long serialVersionUID = 1L;
		private final byte alignment;
		private final List<Data<?>> labels;
		private final boolean fixed;

		Column(byte alignment, Data<?>[] labels, boolean fixed) {
			this.alignment = alignment;
			this.labels = List.of(labels);
			this.fixed = fixed;
		}

		public byte getAlignment() {
			return alignment;
		}

		public List<Data<?>> getLabels() {
			return labels;
		}

		public boolean isFixed() {
			return fixed;
		}
	}

	/** One value of a row. */
	public static final class Cell implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Object value;
		private final Symbol symbol;
		private final String hyperlinkId;
		private final boolean hyperlink;
		private final Data<?> text;

		Cell(Object value, Symbol symbol, String hyperlinkId, boolean hyperlink, Data<?> text) {
			this.value = value;
			this.symbol = symbol;
			this.hyperlinkId = hyperlinkId;
			this.hyperlink = hyperlink;
			this.text = text;
		}

		/** @return the value the cell stands for (e.g. a node) */
		public Object getValue() {
			return value;
		}

		public Symbol getSymbol() {
			return symbol;
		}

		public String getHyperlinkId() {
			return hyperlinkId;
		}

		public boolean isHyperlink() {
			return hyperlink && hyperlinkId != null;
		}

		/** @return whether the cell has a text of its own (shown instead of the value) */
		public boolean hasText() {
			return text != null;
		}

		/** @return the text of its own, or null */
		public Data<?> getText() {
			return text;
		}

		/** @return the text shown: the given text, else the value's text */
		public String getDisplayText() {
			Object shown = text != null ? text : value;
			return shown == null ? "" : shown.toString();
		}
	}

	/** A row of the report; values are added from left to right. */
	public final class Row implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int index;
		private final List<Cell> cells = new ArrayList<>();

		Row(int index) {
			this.index = index;
		}

		/** Adds the number of the row (counted from 1). */
		public Row addRowIndex() {
			cells.add(new Cell(index + 1, null, null, false, Text.valueOf(String.valueOf(index + 1))));
			return this;
		}

		public Row addValue(Object value) {
			cells.add(new Cell(value, null, null, false, null));
			return this;
		}

		/**
		 * @param value what the cell stands for
		 * @param symbol shown before the text, or null
		 * @param hyperlinkId given to the hyperlink handler when the value is clicked
		 * @param hyperlink whether the value is a hyperlink
		 * @param text the text shown
		 */
		public Row addValue(Object value, Symbol symbol, String hyperlinkId, boolean hyperlink, Data<?> text) {
			cells.add(new Cell(value, symbol, hyperlinkId, hyperlink, text));
			return this;
		}

		public List<Cell> getCells() {
			return Collections.unmodifiableList(cells);
		}

		/** @return the cell of the column, or null if the row has fewer values */
		public Cell getCell(int column) {
			return column < cells.size() ? cells.get(column) : null;
		}
	}

	private final List<Column> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();

	public SimpleTableReport() {
	}

	/**
	 * @param alignment {@link #LEFT}, {@link #CENTER} or {@link #RIGHT}
	 * @param labels the header lines
	 * @param fixed whether the column stays at the left edge when the table scrolls
	 */
	public void addColumn(byte alignment, Data<?>[] labels, boolean fixed) {
		checkNotEmptyReport();
		columns.add(new Column(alignment, labels, fixed));
	}

	public void addLeftColumn(Data<?> label) {
		addColumn(LEFT, new Data<?>[] { label }, false);
	}

	/** Adds a right-aligned column fixed at the left edge, e.g. for row numbers. */
	public void addFixedRightColumn(Data<?> label) {
		addColumn(RIGHT, new Data<?>[] { label }, true);
	}

	public Row addRow() {
		checkNotEmptyReport();
		Row row = new Row(rows.size());
		rows.add(row);
		return row;
	}

	private void checkNotEmptyReport() {
		if (this == EMPTY) {
			throw new IllegalStateException("Der leere Bericht kann nicht geändert werden");
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}

	public Row getRow(int index) {
		return rows.get(index);
	}

	/** @return the largest number of header lines of the columns */
	public int getColumnLabelRowCount() {
		int count = 0;
		for (Column column : columns) {
			count = Math.max(count, column.getLabels().size());
		}
		return count;
	}

	/**
	 * @return a report with one column per column of the meta data (header: the column name, and with
	 *         {@code withTypeRow} also the text the function gives for the column's type), a row number column, and
	 *         one row per given row
	 */
	public static SimpleTableReport createFromMetaData(UIContext uiContext, DataRowMetaData metaData,
			boolean withTypeRow, Function<UserDefinedDataType, Data<?>> typeLabel, Iterator<? extends ln.base_data.modeling.table.Row> rows) {
		SimpleTableReport report = new SimpleTableReport();
		report.addColumn(RIGHT, withTypeRow ? new Data<?>[] { Text.NIL, Text.NIL } : new Data<?>[] { Text.NIL }, true);
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			Data<?> name = Text.valueOf(metaData.getColumnName(i));
			report.addColumn(LEFT,
					withTypeRow ? new Data<?>[] { name, typeLabel.apply(metaData.getDataType(i)) } : new Data<?>[] { name },
					false);
		}
		while (rows.hasNext()) {
			ln.base_data.modeling.table.Row values = rows.next();
			Row row = report.addRow().addRowIndex();
			for (int i = 0; i < values.getColumnCount(); i++) {
				row.addValue(values.getColumnData(i));
			}
		}
		return report;
	}
}
