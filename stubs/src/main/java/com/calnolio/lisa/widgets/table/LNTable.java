package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTable}.
 * <p>
 * A JTable over an {@link AbstractLNTableModel}. Each cell gets its {@link LNCellFormat} from the
 * {@link LNTableFormatModel} (passed through a {@link LNTableModelHandler.CellFormatHandler} if set): the
 * format's renderer paints it, the format's {@link LNCellEditor} edits it (a cell without editor is
 * read-only). Selection is by cells ({@link LNTableSelectionModel}); Ctrl+C and Ctrl+V copy and paste
 * through the {@link DefaultLNTablePasteHandler}; clicks and keys go to the {@link LNTableControlModel}.
 */
public class LNTable extends JTable implements PrintableComponent {

	private static final long serialVersionUID = 1L;

	private LNTableFormatModel formatModel;
	private LNTableControlModel controlModel;
	private LNTableModelHandler.CellFormatHandler cellFormatHandler;
	private LNCellFormat defaultColumnLabelCellFormat;
	private DefaultLNTablePasteHandler pasteHandler;
	private LNCellRenderer defaultRenderer;
	private boolean usable = true;

	public LNTable() {
		super(new EmptyModel());
		formatModel = new DefaultLNTableFormatModel();
		defaultColumnLabelCellFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
		defaultRenderer = new LNCellRenderer.Default();
		pasteHandler = new DefaultLNTablePasteHandler(this);
		setCellSelectionEnabled(true);
		setSurrendersFocusOnKeystroke(true);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setFillsViewportHeight(true);
		setGridColor(LNCellRenderer.gridColor());
		getTableHeader().setDefaultRenderer(new HeaderRenderer());
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (column >= 0 && SwingUtilities.isLeftMouseButton(e)) {
					fireUserInteraction(LNTableUserInteractionEvent.INTERACT, new LNTableCell(-1, column));
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popupIfTrigger(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popupIfTrigger(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				LNTableCell cell = XYToCell(e.getX(), e.getY());
				if (cell == null || !SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				boolean single = controlModel != null && controlModel.isSingleClickInteractable(cell.getRow(), cell.getColumn());
				if (e.getClickCount() == 2 || single) {
					fireUserInteraction(LNTableUserInteractionEvent.INTERACT, cell);
				} else {
					fireUserInteraction(LNTableUserInteractionEvent.CLICK, cell);
				}
			}
		});
		bindKey(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, "lnCopy", () -> pasteHandler.copy());
		bindKey(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, "lnPaste", () -> {
			if (usable) {
				pasteHandler.paste();
			}
		});
		bindKey(KeyEvent.VK_SPACE, 0, "lnSpace", () -> keyInteraction(LNTableUserInteractionEvent.KEY_SPACE));
		bindKey(KeyEvent.VK_INSERT, 0, "lnInsert", () -> keyInteraction(LNTableUserInteractionEvent.KEY_INSERT));
	}

	private void bindKey(int keyCode, int modifiers, String name, Runnable action) {
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
		getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	private void keyInteraction(int type) {
		LNTableCell focused = getSelectionModel().getSelection().getFocusedCell();
		if (focused != null) {
			fireUserInteraction(type, focused);
		}
	}

	private void popupIfTrigger(MouseEvent e) {
		if (e.isPopupTrigger()) {
			LNTableCell cell = XYToCell(e.getX(), e.getY());
			if (cell != null) {
				fireUserInteraction(LNTableUserInteractionEvent.POPUP, cell);
			}
		}
	}

	/**
	 * Tells the control model about an interaction.
	 *
	 * @return whether the control model consumed it
	 */
	protected boolean fireUserInteraction(int type, LNTableCell cell) {
		if (controlModel == null) {
			return false;
		}
		LNTableUserInteractionEvent event = new LNTableUserInteractionEvent(this, type, new LNTableContext(this, cell));
		controlModel.userInteracted(event);
		return event.isConsumed();
	}

	@Override
	protected ListSelectionModel createDefaultSelectionModel() {
		return new DefaultLNTableSelectionModel(this);
	}

	@Override
	public LNTableSelectionModel getSelectionModel() {
		return (LNTableSelectionModel) super.getSelectionModel();
	}

	@Override
	public void setSelectionModel(ListSelectionModel model) {
		if (!(model instanceof LNTableSelectionModel)) {
			throw new IllegalArgumentException("an LNTable needs an LNTableSelectionModel");
		}
		super.setSelectionModel(model);
	}

	@Override
	public AbstractLNTableModel getModel() {
		return (AbstractLNTableModel) super.getModel();
	}

	/**
	 * Shows the given data.
	 */
	public void setModel(AbstractLNTableModel model) {
		super.setModel(model);
	}

	@Override
	public void setModel(TableModel model) {
		if (!(model instanceof AbstractLNTableModel)) {
			throw new IllegalArgumentException("an LNTable needs an AbstractLNTableModel");
		}
		super.setModel(model);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			applyColumnWidths();
		}
	}

	public LNTableFormatModel getFormatModel() {
		return formatModel;
	}

	public void setFormatModel(LNTableFormatModel formatModel) {
		this.formatModel = formatModel;
		applyColumnWidths();
		repaint();
	}

	public LNTableControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(LNTableControlModel controlModel) {
		this.controlModel = controlModel;
	}

	/**
	 * @param handler gets the last word on every cell's format, null for none
	 */
	public void setCellFormatHandler(LNTableModelHandler.CellFormatHandler handler) {
		this.cellFormatHandler = handler;
		repaint();
	}

	/**
	 * @return this table's format of column labels; changing it changes the labels
	 */
	public LNCellFormat getDefaultColumnLabelCellFormat() {
		return defaultColumnLabelCellFormat;
	}

	public void setPasteHandler(DefaultLNTablePasteHandler pasteHandler) {
		this.pasteHandler = pasteHandler;
	}

	public DefaultLNTablePasteHandler getPasteHandler() {
		return pasteHandler;
	}

	/**
	 * @param usable whether the user can edit and paste (selection stays possible)
	 */
	public void setUsable(boolean usable) {
		if (!usable) {
			stopEditing();
		}
		this.usable = usable;
		repaint();
	}

	public boolean isUsable() {
		return usable;
	}

	/**
	 * @return the cell at the point (row -1 in the label area), or null outside any cell
	 */
	public LNTableCell XYToCell(int x, int y) {
		Point p = new Point(x, y);
		int row = rowAtPoint(p);
		int column = columnAtPoint(p);
		return row < 0 || column < 0 ? null : new LNTableCell(row, column);
	}

	/**
	 * @return the scale the table's sizes are given for
	 */
	protected UIScaleContext getUIScaleContext() {
		return UIScalingManagerService.getDefaultUIScaleContext();
	}

	/**
	 * @return the format of the cell: the format model's, passed through the cell format handler
	 */
	public LNCellFormat getCellFormat(int row, int column) {
		LNCellFormat format = formatModel == null ? null : formatModel.getCellFormat(row, column, isCellSelected(row, column));
		if (format == null) {
			format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
		}
		if (cellFormatHandler != null) {
			LNCellFormat handled = cellFormatHandler.createCellFormat(format, row, column);
			if (handled != null) {
				format = handled;
			}
		}
		return format;
	}

	/**
	 * @return the kind of value in the cell
	 */
	public LNTableCellType getCellType(int row, int column) {
		return getModel().getCellType(row, column);
	}

	/**
	 * @return the text the cell shows
	 */
	public String getCellText(int row, int column) {
		LNCellContentFormatter<?> f = getCellFormat(row, column).getCellContentFormatter();
		@SuppressWarnings("unchecked")
		LNCellContentFormatter<Object> formatter = f == null ? DefaultLNCellContentFormatter.INSTANCE : (LNCellContentFormatter<Object>) f;
		return formatter.toString(getValueAt(row, column));
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (formatModel == null) {
			return super.getCellRenderer(row, column);
		}
		LNCellFormat format = getCellFormat(row, column);
		LNCellRenderer renderer = format.getCellRenderer() != null ? format.getCellRenderer() : defaultRenderer;
		renderer.setCellFormat(format);
		renderer.setSymbol(formatModel.getSymbol(row, column));
		renderer.setTreeHandle(0, 0);
		renderer.setHighlightEditable(cellFormatHandler != null && cellFormatHandler.isHighLightEditableCells() && isCellEditable(row, column));
		return renderer;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (!usable || formatModel == null) {
			return false;
		}
		LNCellEditor editor = getCellFormat(row, column).getCellEditor();
		return editor != null && editor.isUsable() && getModel().isCellEditable(row, column);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		LNCellEditor editor = formatModel == null ? null : getCellFormat(row, column).getCellEditor();
		return editor == null ? super.getCellEditor(row, column) : new EditorAdapter(editor);
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		if (e instanceof MouseEvent && isCellEditable(row, column)) {
			MouseEvent me = (MouseEvent) e;
			LNCellEditor editor = getCellFormat(row, column).getCellEditor();
			if (me.getClickCount() < 2 && !editor.isStartCellEditingOnCellSelecting(getValueAt(row, column))) {
				return false;
			}
		}
		return super.editCellAt(row, column, e);
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (!isEditing() && e.getID() == KeyEvent.KEY_PRESSED && condition == WHEN_FOCUSED) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0) {
				keyInteraction(LNTableUserInteractionEvent.KEY_ENTER);
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT && e.getModifiersEx() == 0) {
				keyInteraction(LNTableUserInteractionEvent.KEY_LEFT);
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.getModifiersEx() == 0) {
				keyInteraction(LNTableUserInteractionEvent.KEY_RIGHT);
			}
		}
		if (!isEditing() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !e.isControlDown() && !e.isAltDown()
				&& e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyCode() != KeyEvent.VK_TAB) {
			int row = getSelectionModel().getLeadSelectionIndex();
			int column = getColumnModel().getSelectionModel().getLeadSelectionIndex();
			if (row >= 0 && column >= 0 && row < getRowCount() && column < getColumnCount()) {
				if (!isCellEditable(row, column)) {
					return false;
				}
				LNCellEditor.EditOnKeyInput mode = getCellFormat(row, column).getCellEditor().isStartEditingOnKeyInput(e.getKeyChar());
				if (mode == LNCellEditor.EditOnKeyInput.NO) {
					return false;
				}
				if (mode == LNCellEditor.EditOnKeyInput.START_EDITING) {
					if (pressed && editCellAt(row, column, e)) {
						Component c = getEditorComponent();
						if (c != null) {
							c.requestFocusInWindow();
						}
					}
					return true;
				}
			}
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Ends an edit in progress, committing it.
	 */
	public void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		if (!toggle && !extend) {
			LNTableSelectionModel model = getSelectionModel();
			LNTableSelection now = model.getSelection();
			LNTableSelection next = new LNTableSelection(row, column);
			if (!next.equals(now) && !model.fireSelectionWillChange(now, next)) {
				return;
			}
		}
		super.changeSelection(row, column, toggle, extend);
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
		super.columnMarginChanged(e);
		JTableHeader header = getTableHeader();
		if (formatModel != null && header != null && header.getResizingColumn() != null) {
			TableColumn resized = header.getResizingColumn();
			formatModel.setColumnWidth(resized.getModelIndex(), unscale(resized.getWidth()));
		}
	}

	private int unscale(int width) {
		UIScaleContext scale = getUIScaleContext();
		if (scale == null) {
			return width;
		}
		int hundred = scale.scaleValue(100);
		return hundred <= 0 ? width : width * 100 / hundred;
	}

	/**
	 * Gives the columns the widths and weights of the format model.
	 */
	protected void applyColumnWidths() {
		if (formatModel == null) {
			return;
		}
		UIScaleContext scale = getUIScaleContext();
		boolean anyWeight = false;
		boolean anyWidth = false;
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			int width = formatModel.getColumnWidth(column.getModelIndex(), scale);
			anyWeight |= formatModel.getColumnAdjustingWidth(column.getModelIndex()) > 0;
			if (width > 0) {
				anyWidth = true;
				column.setPreferredWidth(width);
				column.setWidth(width);
			}
		}
		// Columns with a weight take the free width; without widths all columns share it.
		setAutoResizeMode(anyWeight || !anyWidth ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_LAST_COLUMN);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return getAutoResizeMode() != AUTO_RESIZE_OFF || super.getScrollableTracksViewportWidth();
	}

	// ---- printing: all rows at full size, the column labels repeated on every page

	/**
	 * @return whether the column labels are printed: if they show (the header is in the scroll pane)
	 */
	private boolean isHeaderPrinted() {
		JTableHeader header = getTableHeader();
		return header != null && header.getParent() != null && header.isVisible();
	}

	/**
	 * @return the size of the column labels and all rows
	 */
	@Override
	public Dimension getPrintSize() {
		Dimension rows = getPreferredSize();
		return new Dimension(Math.max(getWidth(), rows.width), getVerticalRepeatingHeight() + rows.height);
	}

	@Override
	public void preparePrinting() {
		stopEditing();
	}

	/**
	 * Paints the column labels and below them all rows.
	 */
	@Override
	public void print(PrintContext printContext) {
		Graphics2D g = (Graphics2D) printContext.getGraphics().create();
		try {
			Dimension size = getPrintSize();
			int headerHeight = getVerticalRepeatingHeight();
			if (headerHeight > 0) {
				JTableHeader header = getTableHeader();
				Dimension headerSize = header.getSize();
				header.setSize(size.width, headerHeight);
				header.printAll(g);
				header.setSize(headerSize);
				g.translate(0, headerHeight);
			}
			Dimension tableSize = getSize();
			setSize(size.width, size.height - headerHeight);
			doLayout();
			printAll(g);
			setSize(tableSize);
			doLayout();
		} finally {
			g.dispose();
		}
	}

	/**
	 * @return the bottoms of the rows (below the column labels): pages end between rows
	 */
	@Override
	public int[] getPreferredVerticalPageBreaks() {
		int[] breaks = new int[getRowCount()];
		int y = getVerticalRepeatingHeight();
		for (int row = 0; row < breaks.length; row++) {
			y += getRowHeight(row);
			breaks[row] = y;
		}
		return breaks;
	}

	/**
	 * @return the height of the column labels, if they show
	 */
	@Override
	public int getVerticalRepeatingHeight() {
		return isHeaderPrinted() ? getTableHeader().getPreferredSize().height : 0;
	}

	/**
	 * An empty model, until one is set.
	 */
	static final class EmptyModel extends AbstractLNTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public Object getDataItem(int row, int column) {
			return null;
		}

		@Override
		protected boolean setDataItem(int row, int column, Object value) {
			return false;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public int getRowLabelColumnCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			return null;
		}

		@Override
		public Object getRowLabel(int row, int labelColumn) {
			return null;
		}

		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getColumnCount() {
			return 0;
		}
	}

	/**
	 * Paints column labels with the format model's label format.
	 */
	private final class HeaderRenderer implements TableCellRenderer {
		private final LNCellRenderer renderer = new LNCellRenderer.Default();

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			int modelColumn = column < 0 ? column : convertColumnIndexToModel(column);
			LNCellFormat format = formatModel == null || modelColumn < 0 ? null : formatModel.getColumnLabelFormat(0, modelColumn);
			if (format == null || format == LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER) {
				format = defaultColumnLabelCellFormat;
			}
			renderer.setCellFormat(format);
			renderer.setSymbol(Symbol.NIL);
			renderer.setHighlightEditable(false);
			renderer.setTreeHandle(0, 0);
			Object label = value;
			AbstractLNTableModel model = getModel();
			if (modelColumn >= 0 && model.getColumnLabelRowCount() == 1) {
				label = model.getColumnLabel(0, modelColumn);
			}
			Component c = renderer.getTableCellRendererComponent(table, label, false, false, row, column);
			c.setPreferredSize(new java.awt.Dimension(10, Math.max(getRowHeight(), c.getFont() == null ? 18 : c.getFont().getSize() + 8)));
			return c;
		}
	}

	/**
	 * Drives an {@link LNCellEditor} as the Swing cell editor.
	 */
	private final class EditorAdapter extends AbstractCellEditor implements TableCellEditor, LNCellEditorListener {
		private static final long serialVersionUID = 1L;

		private final LNCellEditor editor;

		EditorAdapter(LNCellEditor editor) {
			this.editor = editor;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			editor.setCellEditorListener(this);
			LNCellInfo info = new LNCellInfo(row, column, value);
			editor.startEditing(info);
			// an editor that edits in its dialog only has no component: the cell stays empty meanwhile
			Component component = editor.getEditorComponent(info.getCellContent());
			return component != null ? component : new JLabel();
		}

		@Override
		public Object getCellEditorValue() {
			return editor.getCellEditorValue();
		}

		@Override
		public boolean stopCellEditing() {
			editor.commitEditing();
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			editor.abortEditing();
			fireEditingCanceled();
		}

		@Override
		public void editingCommitRequested(LNCellEditor source) {
			if (getCellEditor() == this) {
				stopCellEditing();
				LNTable.this.requestFocusInWindow();
			}
		}

		@Override
		public void editingAbortRequested(LNCellEditor source) {
			if (getCellEditor() == this) {
				cancelCellEditing();
				LNTable.this.requestFocusInWindow();
			}
		}
	}
}
