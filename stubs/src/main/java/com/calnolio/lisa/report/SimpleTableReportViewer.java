package com.calnolio.lisa.report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.report.SimpleTableReportViewer}.
 * <p>
 * Shows a {@link SimpleTableReport} read-only in an {@link LNTable}: the column labels as header (several label rows
 * one below the other), the columns aligned as the report says, fixed columns greyed, cell symbols, and hyperlink
 * cells in blue that hand their id to the {@link HyperlinkHandler} when clicked. Cells can be selected. The report
 * can be given directly ({@link #setSimpleTable}) or be a value of a panel model ({@link #setModelAndKey}).
 */
public class SimpleTableReportViewer extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	private static final LNCellBackground FIXED_BACKGROUND = new LNCellBackground.Unique(new Color(0xF2, 0xF2, 0xF2),
			false);
	private static final int MAX_FITTED_WIDTH = 400;

	private final LNTable table = new LNTable();
	private final ReportModel model = new ReportModel();
	private final JScrollPane scrollPane;
	private HyperlinkHandler hyperlinkHandler;
	private PanelModel panelModel;
	private String key;
	private final PropertyChangeListener modelListener = event -> showModelValue(event.getNewValue());

	public SimpleTableReportViewer() {
		super(new BorderLayout());
		table.setModel(model);
		table.setFormatModel(new ReportFormatModel());
		table.getSelectionModel().setSelectionPolicy(LNTableSelectionModel.POLICY_MULTIPLE_RANGES);
		MouseAdapter hyperlinks = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				SimpleTableReport.Cell cell = cellAt(e);
				if (cell != null && cell.isHyperlink() && hyperlinkHandler != null) {
					hyperlinkHandler.handleHyperlink(cell.getHyperlinkId());
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				SimpleTableReport.Cell cell = cellAt(e);
				boolean link = cell != null && cell.isHyperlink() && hyperlinkHandler != null;
				table.setCursor(link ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
			}
		};
		table.addMouseListener(hyperlinks);
		table.addMouseMotionListener(hyperlinks);
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
	}

	private SimpleTableReport.Cell cellAt(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		return row < 0 || column < 0 ? null : model.cell(row, table.convertColumnIndexToModel(column));
	}

	/** @return the table showing the report */
	public LNTable getTable() {
		return table;
	}

	/** Shows {@code report}, the column widths fitted to the content. */
	public void setSimpleTable(SimpleTableReport report) {
		setSimpleTable(report, true);
	}

	/**
	 * Shows {@code report}.
	 *
	 * @param fitColumnWidths whether the column widths are fitted to the content (up to {@value #MAX_FITTED_WIDTH}
	 *            pixels); otherwise the columns keep their widths
	 */
	public void setSimpleTable(SimpleTableReport report, boolean fitColumnWidths) {
		model.setReport(report == null ? SimpleTableReport.EMPTY : report);
		if (fitColumnWidths) {
			fitColumnWidths();
		}
		revalidate();
		repaint();
	}

	/** Shows the report again (e.g. after it changed). */
	public void refresh() {
		model.fireTableDataChanged();
		revalidate();
		repaint();
	}

	/**
	 * Shows the report held by {@code panelModel} under {@code key}, and every report it holds there later (other
	 * values show an empty report).
	 */
	public void setModelAndKey(PanelModel panelModel, String key) {
		if (this.panelModel != null) {
			this.panelModel.getPropertyChangeFacade().removePropertyChangeListener(this.key, modelListener);
		}
		this.panelModel = panelModel;
		this.key = key;
		if (panelModel != null) {
			panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
			showModelValue(null);
		}
	}

	private void showModelValue(Object newValue) {
		Object value = newValue instanceof SimpleTableReport || panelModel == null ? newValue : panelModel.get(key);
		Runnable show = () -> setSimpleTable(value instanceof SimpleTableReport ? (SimpleTableReport) value
				: SimpleTableReport.EMPTY, true);
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		}
		else {
			SwingUtilities.invokeLater(show);
		}
	}

	public LNTableFormatModel getFormatModel() {
		return table.getFormatModel();
	}

	public void setFormatModel(LNTableFormatModel formatModel) {
		table.setFormatModel(formatModel);
	}

	public void setHyperlinkHandler(HyperlinkHandler hyperlinkHandler) {
		this.hyperlinkHandler = hyperlinkHandler;
		table.repaint();
	}

	public void addSelectionListener(LNTableSelectionListener listener) {
		table.getSelectionModel().addSelectionListener(listener);
	}

	public void removeSelectionListener(LNTableSelectionListener listener) {
		table.getSelectionModel().removeSelectionListener(listener);
	}

	/** @return the selected cells (row and column as shown) */
	public LNTableSelection.CellIterator getSelectedCellIterator() {
		return table.getSelectionModel().getSelection().cellIterator();
	}

	/**
	 * @return the value of the cell: its own text if it has one, a data value as an input field shows it (numbers as
	 *         {@link com.calnolio.lisa.util.FormattedNumber}, Boolean, String), other values as they are; null for an
	 *         empty cell
	 */
	public Object getDataItem(int row, int column) {
		return model.getDataItem(row, table.convertColumnIndexToModel(column));
	}

	/** @return the table's size up to 1000 x 600 pixels, unless a preferred size was set */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Dimension tableSize = table.getPreferredSize();
		int header = table.getTableHeader() == null ? 0 : table.getTableHeader().getPreferredSize().height;
		int width = Math.min(1000, Math.max(200, tableSize.width + 20));
		int height = Math.min(600, Math.max(60, tableSize.height + header + 20));
		return new Dimension(width, height);
	}

	private void fitColumnWidths() {
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			int modelColumn = column.getModelIndex();
			int width = 0;
			SimpleTableReport.Column reportColumn = modelColumn < model.report.getColumnCount()
					? model.report.getColumn(modelColumn)
					: null;
			if (reportColumn != null) {
				for (Data<?> label : reportColumn.getLabels()) {
					width = Math.max(width, metrics.stringWidth(label == null ? "" : DataUtil.format(label)));
				}
			}
			int rows = Math.min(model.getRowCount(), 200);
			for (int row = 0; row < rows; row++) {
				// an empty cell has no text
				String text = table.getCellText(row, i);
				width = Math.max(width, metrics.stringWidth(text == null ? "" : text) + 20);
			}
			width = Math.min(MAX_FITTED_WIDTH, Math.max(30, width + 12));
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
		table.setAutoResizeMode(LNTable.AUTO_RESIZE_OFF);
	}

	/** The rows and columns of the report; read-only. */
	private static final class ReportModel extends AbstractLNTableModel {
		private static final long serialVersionUID = 1L;
		private SimpleTableReport report = SimpleTableReport.EMPTY;

		void setReport(SimpleTableReport report) {
			this.report = report;
			fireTableStructureChanged();
		}

		SimpleTableReport.Cell cell(int row, int column) {
			if (row < 0 || row >= report.getRowCount()) {
				return null;
			}
			return report.getRow(row).getCell(column);
		}

		@Override
		public Object getDataItem(int row, int column) {
			SimpleTableReport.Cell cell = cell(row, column);
			if (cell == null) {
				return null;
			}
			if (cell.hasText()) {
				return cell.getDisplayText();
			}
			Object value = cell.getValue();
			return value instanceof Data ? DataUtil.toDisplayableObject((Data<?>) value) : value;
		}

		@Override
		protected boolean setDataItem(int row, int column, Object value) {
			return false;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public int getColumnLabelRowCount() {
			return report.getColumnLabelRowCount();
		}

		@Override
		public int getRowLabelColumnCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			java.util.List<Data<?>> labels = report.getColumn(column).getLabels();
			return labelRow < labels.size() ? labels.get(labelRow) : null;
		}

		@Override
		public Object getRowLabel(int row, int labelColumn) {
			return null;
		}

		@Override
		public String getColumnName(int column) {
			java.util.List<Data<?>> labels = report.getColumn(column).getLabels();
			StringBuilder text = new StringBuilder();
			int shown = 0;
			for (Data<?> label : labels) {
				String part = label == null ? "" : DataUtil.format(label);
				if (!part.isEmpty()) {
					text.append(shown++ > 0 ? "<br>" : "").append(escape(part));
				}
			}
			return shown > 1 ? "<html><center>" + text + "</center></html>" : unescape(text.toString());
		}

		private static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		private static String unescape(String s) {
			return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}

		@Override
		public int getRowCount() {
			return report.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return report.getColumnCount();
		}
	}

	/** Aligns the cells per column, greys fixed columns, shows cell symbols and hyperlinks. */
	private final class ReportFormatModel extends DefaultLNTableFormatModel {

		@Override
		public LNCellFormat getCellFormat(int row, int column, boolean selected) {
			SimpleTableReport report = model.report;
			if (column >= report.getColumnCount()) {
				return super.getCellFormat(row, column, selected);
			}
			SimpleTableReport.Column reportColumn = report.getColumn(column);
			LNCellFormat format = (reportColumn.getAlignment() == SimpleTableReport.RIGHT
					? LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT
					: reportColumn.getAlignment() == SimpleTableReport.CENTER ? LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER
							: LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT).cloneFormat();
			if (reportColumn.isFixed()) {
				format.setBackground(FIXED_BACKGROUND);
			}
			SimpleTableReport.Cell cell = model.cell(row, column);
			if (cell != null && cell.isHyperlink() && hyperlinkHandler != null) {
				format.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
			}
			return format;
		}

		@Override
		public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
			return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
		}

		@Override
		public Symbol getSymbol(int row, int column) {
			SimpleTableReport.Cell cell = model.cell(row, column);
			Symbol symbol = cell == null ? null : cell.getSymbol();
			return symbol == null ? Symbol.NIL : symbol;
		}
	}
}
