package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableControlModel;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.SheetTable}: shows a {@link Sheet}
 * in an {@link LNTable}: the row labels as the first columns, the first row of column labels as the
 * table's labels; entered values go to the cells (or their formulas); clicks go to the cells' controllers.
 */
public class SheetTable extends JPanel implements PrintableComponent, XComponent {

	private static final long serialVersionUID = 1L;

	private final LNTable table = new LNTable();
	private final SheetModel model = new SheetModel();
	private final transient Runnable sheetListener = this::sheetChanged;
	private final Map<Integer, Integer> contentWidths = new HashMap<>();
	private transient Sheet sheet;
	private boolean autoCalcPreferredColumnWidth;

	public SheetTable() {
		super(new BorderLayout());
		table.setModel(model);
		table.setFormatModel(new SheetFormat());
		table.setControlModel(new SheetControl());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public SheetTable(Sheet sheet) {
		this();
		setSheet(sheet);
	}

	public void setSheet(Sheet sheet) {
		if (this.sheet != null) {
			this.sheet.removeSheetListener(sheetListener);
		}
		this.sheet = sheet;
		if (sheet != null) {
			sheet.addSheetListener(sheetListener);
		}
		sheetChanged();
	}

	public Sheet getSheet() {
		return sheet;
	}

	/**
	 * @return the table the sheet is shown in
	 */
	public LNTable getTable() {
		return table;
	}

	public LNTableSelectionModel getSelectionModel() {
		return table.getSelectionModel();
	}

	/**
	 * @param auto whether the columns get the width their content needs
	 */
	public void setAutoCalcPreferredColumnWidth(boolean auto) {
		this.autoCalcPreferredColumnWidth = auto;
		sheetChanged();
	}

	private int labelColumns() {
		return sheet == null ? 0 : sheet.getRowLabels().size();
	}

	private void sheetChanged() {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		if (model.getColumnCount() != table.getColumnModel().getColumnCount()) {
			model.fireTableStructureChanged();
		} else {
			model.fireTableDataChanged();
		}
		contentWidths.clear();
		if (autoCalcPreferredColumnWidth) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				int width = 30;
				for (int r = 0; r < table.getRowCount(); r++) {
					Component comp = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
					width = Math.max(width, comp.getPreferredSize().width + 8);
				}
				Component header = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, table.getColumnName(c), false, false, -1, c);
				width = Math.max(width, header.getPreferredSize().width + 8);
				contentWidths.put(c, width);
			}
		}
		table.setFormatModel(table.getFormatModel());
		revalidate();
		repaint();
	}

	private Cell cellAt(int row, int column) {
		int labels = labelColumns();
		if (sheet == null || row < 0 || row >= sheet.getRowCount()) {
			return null;
		}
		return column < labels ? sheet.getRowLabels().get(column).getLabelCell(row) : sheet.getCell(row, column - labels);
	}

	/**
	 * The cells of the sheet as table data.
	 */
	private final class SheetModel extends AbstractLNTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public Object getDataItem(int row, int column) {
			Cell cell = cellAt(row, column);
			return cell == null ? null : cell.getValue();
		}

		@Override
		protected boolean setDataItem(int row, int column, Object value) {
			Cell cell = cellAt(row, column);
			if (cell != null && cell.enterValue(value)) {
				sheet.fireSheetChanged();
				return true;
			}
			return false;
		}

		@Override
		public int getColumnLabelRowCount() {
			return sheet == null ? 0 : Math.min(1, sheet.getColumnLabels().size());
		}

		@Override
		public int getRowLabelColumnCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			int labels = labelColumns();
			if (sheet == null || sheet.getColumnLabels().isEmpty() || column < labels) {
				return null;
			}
			return sheet.getColumnLabels().get(labelRow).getLabelCell(column - labels).getValue();
		}

		@Override
		public Object getRowLabel(int row, int labelColumn) {
			return sheet.getRowLabels().get(labelColumn).getLabelCell(row).getValue();
		}

		@Override
		public LNTableCellType getCellType(int row, int column) {
			Cell cell = cellAt(row, column);
			return cell == null || cell instanceof LabelCell ? LNTableCellType.NO_COPY_PASTE_SUPPORTED : cell.getCellType();
		}

		@Override
		public int getRowCount() {
			return sheet == null ? 0 : sheet.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return sheet == null ? 0 : labelColumns() + sheet.getColumnCount();
		}
	}

	/**
	 * The formats and widths of the sheet's cells.
	 */
	private final class SheetFormat implements LNTableFormatModel {

		@Override
		public LNCellFormat getCellFormat(int row, int column, boolean selected) {
			Cell cell = cellAt(row, column);
			LNCellFormat format = cell == null ? null : cell.getFormat();
			if (format == null) {
				format = cell instanceof LabelCell ? LNCellFormatFactory.FORMAT_COLUMN_LABEL_LEFT : LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
			}
			return format;
		}

		@Override
		public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
			int labels = labelColumns();
			if (sheet == null || sheet.getColumnLabels().isEmpty() || column < labels) {
				return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
			}
			LNCellFormat format = sheet.getColumnLabels().get(labelRow).getLabelCell(column - labels).getFormat();
			return format == null ? LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER : format;
		}

		@Override
		public Symbol getSymbol(int row, int column) {
			Cell cell = cellAt(row, column);
			return cell == null ? Symbol.NIL : cell.getSymbol();
		}

		@Override
		public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
			Integer width = contentWidths.get(column);
			return width == null ? 0 : width;
		}

		@Override
		public void setColumnWidth(int column, int width) {
			contentWidths.put(column, width);
		}

		@Override
		public double getColumnAdjustingWidth(int column) {
			int labels = labelColumns();
			return sheet == null || column < labels || column - labels >= sheet.getColumnCount() ? 0 : sheet.getColumn(column - labels).getColumnAdjustingWeight();
		}

		@Override
		public void setColumnAdjustingWidth(int column, double weight) {
			int labels = labelColumns();
			if (sheet != null && column >= labels) {
				sheet.getColumn(column - labels).setColumnAdjustingWeight(weight);
			}
		}
	}

	/**
	 * Clicks on cells and labels go to their controllers.
	 */
	private final class SheetControl implements LNTableControlModel {

		@Override
		public boolean isSingleClickInteractable(int row, int column) {
			Cell cell = cellAt(row, column);
			return cell != null && cell.getController() != null && cell.getController().isPreSelectionClickEnabled(cell);
		}

		@Override
		public void userInteracted(LNTableUserInteractionEvent event) {
			if (event.getType() != LNTableUserInteractionEvent.INTERACT || sheet == null) {
				return;
			}
			LNTableCell interacted = event.getTableContext().getInteractedCell();
			Cell cell;
			if (interacted.getRow() < 0) {
				int column = interacted.getColumn() - labelColumns();
				cell = sheet.getColumnLabels().isEmpty() || column < 0 ? null : sheet.getColumnLabels().get(0).getLabelCell(column);
			} else {
				cell = cellAt(interacted.getRow(), interacted.getColumn());
			}
			CellControllerAdapter controller = cell == null ? null : cell.getController();
			if (controller != null && controller.isPreSelectionClickEnabled(cell)) {
				event.consume();
				if (controller.preSelectionClicked(cell)) {
					sheet.fireSheetChanged();
				}
			}
		}
	}

	// ---- printing: the table's rows at full size (see {@link LNTable#print(PrintContext)})

	@Override
	public Dimension getPrintSize() {
		return table.getPrintSize();
	}

	@Override
	public void preparePrinting() {
		table.preparePrinting();
	}

	@Override
	public void print(PrintContext printContext) {
		table.print(printContext);
	}

	@Override
	public int[] getPreferredVerticalPageBreaks() {
		return table.getPreferredVerticalPageBreaks();
	}

	@Override
	public int getVerticalRepeatingHeight() {
		return table.getVerticalRepeatingHeight();
	}
}
