package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableControlModel;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTable}.
 * <p>
 * A tree shown in a table: each visible node of the {@link LNTreeTableModel} is a row, the first column
 * shows the tree (indentation, expand handle, symbol), the other columns the node's values. Nodes are
 * expanded and collapsed by the handle, a double click, the arrow keys, or an
 * {@link LNTreeTableExpansionController}. The look comes from the {@link LNTreeTableFormatModel}, the
 * reactions (popup menu, interactions) from the {@link LNTreeTableControlModel}. The rows live in an
 * inner {@link LNTable} ({@link #getDelegate()}), which also does editing, selection and copy/paste.
 */
public class LNTreeTable extends JPanel implements PrintableComponent, Expandable {

	private static final long serialVersionUID = 1L;

	private static final int INDENT = 16;

	private final Delegate table = new Delegate();
	private final JScrollPane scrollPane = new JScrollPane(table);
	private final RowsModel rowsModel = new RowsModel();
	private final List<Row> rows = new ArrayList<>();
	private final Set<TreePath> expandedPaths = new LinkedHashSet<>();
	private final LNTreeTableSelectionModel selectionModel;
	private final LNCellFormat defaultCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNTreeTableModel.Listener modelListener = this::modelChanged;
	private final Map<Long, LNCellFormat> formatCache = new HashMap<>();
	private final KeyListener keyHandler = new KeyHandler();

	private LNTreeTableModel model;
	private LNTreeTableFormatModel formatModel = new DefaultLNTreeTableFormatModel();
	private LNTreeTableControlModel controlModel;
	private boolean rootVisible = true;
	private boolean addCPMenuItems = true;
	private boolean autoCalcPreferredColumnWidth;
	private boolean autoCalcPreferredColumnWidthOnlyExtend;
	private byte cachingMode;

	public LNTreeTable() {
		super(new BorderLayout());
		table.setModel(rowsModel);
		table.setFormatModel(new FormatAdapter());
		table.setControlModel(new ControlAdapter());
		table.addKeyListener(keyHandler);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				} else if (SwingUtilities.isLeftMouseButton(e)) {
					toggleIfOnHandle(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}
		});
		formatModel.addTreeTableModelListener(modelListener);
		selectionModel = new LNTreeTableSelectionModel(this);
		scrollPane.setBorder(null);
		scrollPane.getViewport().setBackground(table.getBackground());
		add(scrollPane, BorderLayout.CENTER);
	}

	public LNTreeTable(LNTreeTableModel model) {
		this();
		setModel(model);
	}

	public LNTreeTable(LNTreeTableModel model, LNTreeTableFormatModel formatModel) {
		this(model);
		setFormatModel(formatModel);
	}

	public LNTreeTable(LNTreeTableModel model, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel) {
		this(model, formatModel);
		setControlModel(controlModel);
	}

	/**
	 * @return the inner table the rows are shown in (an {@link LNTable})
	 */
	public JComponent getDelegate() {
		return table;
	}

	LNTable table() {
		return table;
	}

	public LNTreeTableModel getModel() {
		return model;
	}

	/**
	 * Shows the tree of the given model, with its root expanded.
	 */
	public void setModel(LNTreeTableModel model) {
		if (this.model != null) {
			this.model.removeTreeTableModelListener(modelListener);
		}
		this.model = model;
		expandedPaths.clear();
		if (model != null) {
			model.addTreeTableModelListener(modelListener);
			if (model.getRoot() != null) {
				expandedPaths.add(new TreePath(model.getRoot()));
			}
			if (controlModel == null && model instanceof LNTreeTableControlModel) {
				controlModel = (LNTreeTableControlModel) model;
			}
		}
		reset(true);
	}

	public LNTreeTableFormatModel getFormatModel() {
		return formatModel;
	}

	public void setFormatModel(LNTreeTableFormatModel formatModel) {
		if (this.formatModel != null) {
			this.formatModel.removeTreeTableModelListener(modelListener);
		}
		this.formatModel = formatModel == null ? new DefaultLNTreeTableFormatModel() : formatModel;
		if (this.formatModel != model) {
			this.formatModel.addTreeTableModelListener(modelListener);
		}
		reset(true);
	}

	public LNTreeTableControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(LNTreeTableControlModel controlModel) {
		this.controlModel = controlModel;
	}

	/**
	 * Sets model, format model and control model at once.
	 */
	public void setAllModels(LNTreeTableModel model, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel) {
		this.controlModel = controlModel;
		setModel(model);
		setFormatModel(formatModel);
	}

	public LNTreeTableSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void addTreeTableSelectionListener(LNTreeTableSelectionListener listener) {
		selectionModel.addSelectionListener(listener);
	}

	/**
	 * @return the format cells get where the format model gives none; changing it changes those cells
	 */
	public LNCellFormat getDefaultCellFormat() {
		return defaultCellFormat;
	}

	public boolean isRootVisible() {
		return rootVisible;
	}

	/**
	 * @param rootVisible whether the root has a row (if not, its children are the top rows)
	 */
	public void setRootVisible(boolean rootVisible) {
		this.rootVisible = rootVisible;
		reset(false);
	}

	public void setUsable(boolean usable) {
		table.setUsable(usable);
	}

	public boolean isUsable() {
		return table.isUsable();
	}

	/**
	 * @param addCPMenuItems whether the popup menu offers copy and paste
	 */
	public void setAddCPMenuItems(boolean addCPMenuItems) {
		this.addCPMenuItems = addCPMenuItems;
	}

	/**
	 * @param render whether lines are drawn around the cells
	 */
	public void setRenderOuterCellBorder(boolean render) {
		table.setShowGrid(render);
		table.setIntercellSpacing(render ? new java.awt.Dimension(1, 1) : new java.awt.Dimension(0, 0));
	}

	/**
	 * @param auto whether the columns get the width their content needs (where the format model sets none)
	 */
	public void setAutoCalcPreferredColumnWidth(boolean auto) {
		this.autoCalcPreferredColumnWidth = auto;
		applyColumnWidths();
	}

	/**
	 * @param onlyExtend whether the calculated widths only ever grow
	 */
	public void setAutoCalcPreferredColumnWidthOnlyExtend(boolean onlyExtend) {
		this.autoCalcPreferredColumnWidthOnlyExtend = onlyExtend;
		this.autoCalcPreferredColumnWidth |= onlyExtend;
		applyColumnWidths();
	}

	/**
	 * @param mode how the columns share a width change, a {@link JTable} auto resize mode
	 *            ({@link JTable#AUTO_RESIZE_OFF} ... {@link JTable#AUTO_RESIZE_ALL_COLUMNS})
	 */
	public void setColumnWidthResizingMode(int mode) {
		table.setAutoResizeMode(mode);
	}

	/**
	 * @param mode 0 reads the formats anew for every paint; any other value keeps them until the model
	 *            or format model changes
	 */
	public void setCachingMode(byte mode) {
		this.cachingMode = mode;
		formatCache.clear();
	}

	/**
	 * @return the key handling of the tree (arrows move and expand, Enter interacts), for components
	 *         that pass their keys on to the tree table
	 */
	public KeyListener getKeyHandler() {
		return keyHandler;
	}

	@Override
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		table.addMouseListener(l);
	}

	@Override
	public synchronized void addMouseMotionListener(MouseMotionListener l) {
		super.addMouseMotionListener(l);
		table.addMouseMotionListener(l);
	}

	@Override
	public void requestFocus() {
		table.requestFocus();
	}

	// ---- expansion

	/**
	 * Expands every node.
	 */
	public void expandAll() {
		expandPathes((m, s, p) -> LNTreeTableExpansionController.EXPAND);
	}

	@Override
	public void expandPathes(LNTreeTableExpansionController controller) {
		if (model == null || model.getRoot() == null) {
			return;
		}
		LNTreeTableSelection selection = selectionModel.getSelection();
		List<TreePath> todo = new ArrayList<>();
		todo.add(new TreePath(model.getRoot()));
		while (!todo.isEmpty()) {
			TreePath path = todo.remove(todo.size() - 1);
			Object node = path.getLastPathComponent();
			if (model.isLeaf(node)) {
				continue;
			}
			byte mode = controller.getExpansionMode(model, selection, path);
			if (mode == LNTreeTableExpansionController.EXPAND) {
				expandedPaths.add(path);
			} else if (mode == LNTreeTableExpansionController.COLLAPSE) {
				expandedPaths.remove(path);
			} else if (mode == LNTreeTableExpansionController.COLLAPSE_ALL) {
				expandedPaths.removeIf(p -> path.isDescendant(p));
			}
			if (mode != LNTreeTableExpansionController.COLLAPSE && mode != LNTreeTableExpansionController.COLLAPSE_ALL) {
				for (int i = model.getChildCount(node) - 1; i >= 0; i--) {
					todo.add(path.pathByAddingChild(model.getChild(node, i)));
				}
			}
		}
		reset(false);
	}

	public boolean isExpanded(TreePath path) {
		return path != null && (expandedPaths.contains(path) || (!rootVisible && path.getPathCount() == 1));
	}

	public void expandPath(TreePath path) {
		if (path != null && expandedPaths.add(path)) {
			reset(false);
		}
	}

	public void collapsePath(TreePath path) {
		if (path != null && expandedPaths.remove(path)) {
			reset(false);
		}
	}

	/**
	 * @return the paths of all expanded nodes
	 */
	public TreePath[] getExpandedPaths() {
		return expandedPaths.toArray(new TreePath[0]);
	}

	/**
	 * Expands exactly the given paths.
	 */
	public void setExpandedPaths(TreePath[] paths) {
		expandedPaths.clear();
		for (TreePath path : paths) {
			expandedPaths.add(path);
		}
		reset(false);
	}

	/**
	 * Expands the parents of the path, so that its node has a row.
	 */
	public void makeVisible(TreePath path) {
		boolean changed = false;
		for (TreePath p = path == null ? null : path.getParentPath(); p != null; p = p.getParentPath()) {
			changed |= expandedPaths.add(p);
		}
		if (changed) {
			reset(false);
		}
	}

	/**
	 * @return the path from the model's root to the node, or null if the node is not in the tree
	 */
	public TreePath getTreePath(Object node) {
		if (node == null || model == null) {
			return null;
		}
		if (model instanceof AbstractLNTreeTableViewModel) {
			return ((AbstractLNTreeTableViewModel) model).getPath(node);
		}
		List<Object> nodes = new ArrayList<>();
		Object root = model.getRoot();
		for (Object current = node; current != null; current = model.getParent(current)) {
			nodes.add(0, current);
			if (current.equals(root)) {
				return new TreePath(nodes.toArray());
			}
		}
		return null;
	}

	/**
	 * @return the path shown in the row, or null
	 */
	public TreePath getPathForRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row).path : null;
	}

	/**
	 * @return the row showing the path, or -1 if it has none
	 */
	public int getRowForPath(TreePath path) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).path.equals(path)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the UI context of the nearest enclosing component that is one, or null
	 */
	public UIContext getUIContext() {
		for (Container c = this; c != null; c = c.getParent()) {
			if (c instanceof UIContext) {
				return (UIContext) c;
			}
		}
		return null;
	}

	// ---- rows

	private void modelChanged(LNTreeTableModelEvent event) {
		formatCache.clear();
		switch (event.getType()) {
			case COLUMN_WIDTH_CHANGED:
				applyColumnWidths();
				break;
			case ROW_HEIGHT_CHANGED:
				applyRowHeights();
				break;
			case DATA_CHANGED:
				table.repaint();
				break;
			default:
				reset(false);
				break;
		}
	}

	/**
	 * Reads the visible rows again, keeping the selection where its nodes are still shown.
	 */
	private void reset(boolean structure) {
		formatCache.clear();
		LNTreeTableSelection selection = rows.isEmpty() ? LNTreeTableSelection.EMPTY : selectionModel.getSelection();
		selectionModel.holdDuringReset(selection, () -> readRows(structure, selection));
	}

	private void readRows(boolean structure, LNTreeTableSelection selection) {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		int oldColumns = rowsModel.getColumnCount();
		rows.clear();
		if (model != null && model.getRoot() != null) {
			TreePath rootPath = new TreePath(model.getRoot());
			if (rootVisible) {
				addRow(rootPath, 0);
			} else {
				addChildren(rootPath, 0);
			}
		}
		rowsModel.columnCount = model == null ? 0 : model.getColumnCount();
		if (structure || oldColumns != rowsModel.columnCount) {
			rowsModel.fireTableStructureChanged();
			scrollPane.setColumnHeaderView(model != null && model.getColumnLabelRowCount() > 0 ? table.getTableHeader() : null);
			applyColumnWidths();
		} else {
			rowsModel.fireTableDataChanged();
		}
		applyRowHeights();
		if (autoCalcPreferredColumnWidth) {
			applyColumnWidths();
		}
		if (!selection.isEmpty()) {
			List<TreePathRange> kept = new ArrayList<>();
			for (int i = 0; i < selection.getRangeCount(); i++) {
				if (getRowForPath(selection.getRangeAt(i).getTreePath()) >= 0) {
					kept.add(selection.getRangeAt(i));
				}
			}
			if (!kept.isEmpty()) {
				LNTreeTableCell focused = selection.getFocusedCell();
				if (focused != null && getRowForPath(focused.getTreePath()) < 0) {
					focused = null;
				}
				selectionModel.setSelection(new LNTreeTableSelection(kept.toArray(new TreePathRange[0]), focused, focused, focused), false, false);
			}
		}
	}

	private void addRow(TreePath path, int depth) {
		rows.add(new Row(path, depth));
		if (expandedPaths.contains(path)) {
			addChildren(path, depth + 1);
		}
	}

	private void addChildren(TreePath parent, int depth) {
		Object node = parent.getLastPathComponent();
		int count = model.getChildCount(node);
		for (int i = 0; i < count; i++) {
			addRow(parent.pathByAddingChild(model.getChild(node, i)), depth);
		}
	}

	private void applyRowHeights() {
		UIScaleContext scale = table.scaleContext();
		int standard = table.getRowHeight();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			int height = formatModel.getRowHeight(row.node(), isExpanded(row.path), scale);
			int h = height > 0 ? height : standard;
			if (table.getRowHeight(i) != h) {
				table.setRowHeight(i, h);
			}
		}
	}

	private void applyColumnWidths() {
		UIScaleContext scale = table.scaleContext();
		boolean weights = false;
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			javax.swing.table.TableColumn column = table.getColumnModel().getColumn(i);
			int index = column.getModelIndex();
			int width = formatModel.getColumnWidth(index, scale);
			weights |= formatModel.getColumnAdjustingWeight(index) > 0;
			if (width <= 0 && autoCalcPreferredColumnWidth) {
				width = contentWidth(i);
				if (autoCalcPreferredColumnWidthOnlyExtend) {
					width = Math.max(width, column.getPreferredWidth());
				}
			}
			if (width > 0) {
				column.setPreferredWidth(width);
				column.setWidth(width);
			}
		}
		if (weights) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
	}

	private int contentWidth(int viewColumn) {
		int width = 20;
		for (int row = 0; row < rows.size(); row++) {
			Component c = table.prepareRenderer(table.getCellRenderer(row, viewColumn), row, viewColumn);
			width = Math.max(width, c.getPreferredSize().width + 8);
		}
		return width;
	}

	private void toggleIfOnHandle(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row < 0 || column < 0 || table.convertColumnIndexToModel(column) != 0) {
			return;
		}
		Row r = rows.get(row);
		int x = e.getX() - table.getCellRect(row, column, false).x;
		int handleStart = r.depth * INDENT;
		if (!model.isLeaf(r.node()) && x >= handleStart && x < handleStart + INDENT) {
			toggle(r.path);
		}
	}

	private void toggle(TreePath path) {
		if (isExpanded(path)) {
			collapsePath(path);
		} else {
			expandPath(path);
		}
	}

	private void showPopup(MouseEvent e) {
		if (controlModel == null && !addCPMenuItems) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row < 0 || column < 0) {
			return;
		}
		if (!table.isCellSelected(row, column)) {
			table.changeSelection(row, column, false, false);
		}
		JPopupMenu popup = null;
		if (controlModel != null) {
			UserActionList list = controlModel.getUserActionList(new LNTreeTableContext(this, new LNTreeTableCell(rows.get(row).path, column)));
			if (list != null && !list.isEmpty()) {
				popup = list.createPopupMenu();
			}
		}
		if (addCPMenuItems) {
			if (popup == null) {
				popup = new JPopupMenu();
			} else {
				popup.addSeparator();
			}
			JMenuItem copy = new JMenuItem("Kopieren");
			copy.addActionListener(a -> table.getPasteHandler().copy());
			JMenuItem paste = new JMenuItem("Einf\u00fcgen");
			paste.setEnabled(table.isUsable());
			paste.addActionListener(a -> table.getPasteHandler().paste());
			popup.add(copy);
			popup.add(paste);
		}
		if (popup != null) {
			popup.show(table, e.getX(), e.getY());
		}
	}

	/**
	 * One visible node.
	 */
	private static final class Row {
		final TreePath path;
		final int depth;

		Row(TreePath path, int depth) {
			this.path = path;
			this.depth = depth;
		}

		Object node() {
			return path.getLastPathComponent();
		}
	}

	/**
	 * The visible rows as table data.
	 */
	private final class RowsModel extends AbstractLNTableModel {
		private static final long serialVersionUID = 1L;
		int columnCount;

		@Override
		public Object getDataItem(int row, int column) {
			return model.getDataItem(rows.get(row).node(), column);
		}

		@Override
		protected boolean setDataItem(int row, int column, Object value) {
			model.setDataItems(new TreeDataItem[] { new TreeDataItem(rows.get(row).node(), column, value) });
			return true;
		}

		@Override
		public int getColumnLabelRowCount() {
			return model == null ? 0 : model.getColumnLabelRowCount();
		}

		@Override
		public int getRowLabelColumnCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			return model.getColumnLabel(labelRow, column);
		}

		@Override
		public Object getRowLabel(int row, int labelColumn) {
			return null;
		}

		@Override
		public LNTableCellType getCellType(int row, int column) {
			return formatModel.getCellType(rows.get(row).node(), column);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}
	}

	/**
	 * The tree's formats as formats of the inner table: the cell format over the row format.
	 */
	private final class FormatAdapter implements LNTableFormatModel {

		@Override
		public LNCellFormat getCellFormat(int row, int column, boolean selected) {
			if (row >= rows.size()) {
				return defaultCellFormat;
			}
			long key = ((long) row << 20) | column;
			if (cachingMode != 0) {
				LNCellFormat cached = formatCache.get(key);
				if (cached != null) {
					return cached;
				}
			}
			Row r = rows.get(row);
			boolean expanded = isExpanded(r.path);
			LNCellFormat cell = withColumnCells(formatModel.getCellFormat(r.node(), column, expanded),
					formatModel.getColumnCellFormat(column, expanded));
			LNCellFormat rowFormat = formatModel.getRowFormat(r.node(), expanded);
			LNCellFormat result = merge(cell == null ? defaultCellFormat : cell, rowFormat);
			if (cachingMode != 0) {
				formatCache.put(key, result);
			}
			return result;
		}

		@Override
		public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
			return formatModel.getColumnLabelFormat(labelRow, column, false);
		}

		@Override
		public Symbol getSymbol(int row, int column) {
			if (column != 0 || row >= rows.size()) {
				return Symbol.NIL;
			}
			Row r = rows.get(row);
			Symbol symbol = formatModel.getSymbol(r.node());
			if ((symbol == null || symbol.isNIL()) && model instanceof AbstractLNTreeTableViewModel) {
				symbol = ((AbstractLNTreeTableViewModel) model).getSymbol(new LNTreeTableCell(r.path, column));
			}
			return symbol == null ? Symbol.NIL : symbol;
		}

		@Override
		public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
			return formatModel.getColumnWidth(column, uiScaleContext);
		}

		@Override
		public void setColumnWidth(int column, int width) {
			formatModel.setColumnWidth(formatModel.getResizeColumnIndex(column), width);
		}

		@Override
		public double getColumnAdjustingWidth(int column) {
			return formatModel.getColumnAdjustingWeight(column);
		}

		@Override
		public void setColumnAdjustingWidth(int column, double weight) {
			formatModel.setColumnAdjustingWeight(column, weight);
		}
	}

	/**
	 * @return the node's cell format, drawn and edited as the column's cells where it brings no renderer and editor of
	 *         its own (e.g. the check boxes of a column of truth values)
	 */
	static LNCellFormat withColumnCells(LNCellFormat cell, LNCellFormat column) {
		if (cell == null || column == null || cell.getCellRenderer() != null || cell.getCellEditor() != null
				|| column.getCellRenderer() == null && column.getCellEditor() == null) {
			return cell;
		}
		LNCellFormat result = cell.cloneFormat();
		result.setCellRenderer(column.getCellRenderer());
		result.setCellEditor(column.getCellEditor());
		return result;
	}

	/**
	 * @return the cell format with what it leaves open taken from the row format
	 */
	static LNCellFormat merge(LNCellFormat cell, LNCellFormat row) {
		if (row == null) {
			return cell;
		}
		LNCellFormat result = cell.cloneFormat();
		if (result.getForeground() == null) {
			result.setForeground(row.getForeground());
		}
		if (result.getBackground() == null) {
			result.setBackground(row.getBackground());
		}
		if (result.getLNFont() == null) {
			result.setFont(row.getLNFont());
		}
		for (int side = 0; side <= 4; side++) {
			if (result.getBorderStyle(side) == null) {
				result.setBorderStyle(side, row.getBorderStyle(side));
			}
		}
		if (row.isStrikeThrough()) {
			result.setStrikeThrough(true);
		}
		return result;
	}

	/**
	 * Hands the inner table's interactions to the control model, then expands or collapses on a double
	 * click or Enter on a node that the control model left alone.
	 */
	private final class ControlAdapter implements LNTableControlModel {

		@Override
		public boolean isSingleClickInteractable(int row, int column) {
			return controlModel != null && row < rows.size() && controlModel.isSingleClickInteractable(new LNTreeTableCell(rows.get(row).path, column));
		}

		@Override
		public void userInteracted(LNTableUserInteractionEvent event) {
			LNTableCell cell = event.getTableContext().getInteractedCell();
			if (cell.getRow() >= rows.size() || cell.getRow() < 0 || event.getType() == LNTableUserInteractionEvent.POPUP) {
				return;
			}
			TreePath path = rows.get(cell.getRow()).path;
			LNTreeTableUserInteractionEvent treeEvent = new LNTreeTableUserInteractionEvent(LNTreeTable.this, event.getType(),
					new LNTreeTableContext(LNTreeTable.this, new LNTreeTableCell(path, cell.getColumn())));
			if (controlModel != null) {
				controlModel.userInteracted(treeEvent);
			}
			if (treeEvent.isConsumed()) {
				event.consume();
				return;
			}
			boolean expandable = !model.isLeaf(path.getLastPathComponent());
			if (expandable && (event.getType() == LNTableUserInteractionEvent.INTERACT || event.getType() == LNTableUserInteractionEvent.KEY_ENTER)
					&& !(cell.getColumn() == 0 && table.isCellEditable(cell.getRow(), cell.getColumn()))) {
				toggle(path);
			}
		}
	}

	/**
	 * Arrow keys: up and down move the row, left collapses or goes to the parent, right expands or goes to
	 * the first child; Enter interacts.
	 */
	private final class KeyHandler extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.isConsumed() || table.isEditing() || rows.isEmpty()) {
				return;
			}
			int row = Math.max(0, table.getSelectionModel().getLeadSelectionIndex());
			int column = Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
			if (row >= rows.size()) {
				row = rows.size() - 1;
			}
			Row r = rows.get(row);
			switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
					select(Math.max(0, row - 1), column);
					break;
				case KeyEvent.VK_DOWN:
					select(Math.min(rows.size() - 1, row + 1), column);
					break;
				case KeyEvent.VK_LEFT:
					if (isExpanded(r.path) && !model.isLeaf(r.node())) {
						collapsePath(r.path);
					} else if (r.path.getParentPath() != null && getRowForPath(r.path.getParentPath()) >= 0) {
						select(getRowForPath(r.path.getParentPath()), column);
					}
					break;
				case KeyEvent.VK_RIGHT:
					if (!model.isLeaf(r.node()) && !isExpanded(r.path)) {
						expandPath(r.path);
					} else if (row + 1 < rows.size() && rows.get(row + 1).depth > r.depth) {
						select(row + 1, column);
					}
					break;
				case KeyEvent.VK_ENTER:
					table.getControlModel().userInteracted(new LNTableUserInteractionEvent(table, LNTableUserInteractionEvent.KEY_ENTER,
							new com.calnolio.lisa.widgets.table.LNTableContext(table, new LNTableCell(row, column))));
					break;
				default:
					return;
			}
			e.consume();
		}

		private void select(int row, int column) {
			table.getSelectionModel().setSelection(new LNTableSelection(row, column), false, true);
		}
	}

	/**
	 * The inner table: paints the tree (indentation and handle) in front of the first column.
	 */
	private final class Delegate extends LNTable {
		private static final long serialVersionUID = 1L;

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			TableCellRenderer renderer = super.getCellRenderer(row, column);
			if (convertColumnIndexToModel(column) != 0 || row >= rows.size()) {
				return renderer;
			}
			Row r = rows.get(row);
			if (renderer instanceof LNCellRenderer) {
				((LNCellRenderer) renderer).setTreeHandle((r.depth + 1) * INDENT, model.isLeaf(r.node()) ? 0 : isExpanded(r.path) ? 2 : 1);
			}
			return renderer;
		}

		@Override
		protected boolean processKeyBinding(javax.swing.KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			// the arrows and Enter are the tree's (see KeyHandler)
			if (!isEditing() && (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER)) {
				return false;
			}
			return super.processKeyBinding(ks, e, condition, pressed);
		}

		UIScaleContext scaleContext() {
			return getUIScaleContext();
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
