package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;
import com.calnolio.lisa.widgets.table.ComponentUIContext;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler;
import com.calnolio.lisa.widgets.table.DefaultLNTableSelectionModel;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.lisa.widgets.table.LNTableModelHandler;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor}.
 * <p>
 * A list of rows in a table, driven by a {@link ListEditorModel}. Below the rows is an empty row: a value
 * entered in its master column inserts a new row. Buttons add a row, remove the selected rows, move the
 * focused row up and down, and print; the model decides what may be removed and moved. Further
 * {@link ListEditorUserAction}s appear in the toolbar and the popup menu.
 */
public class ListEditor extends JPanel implements XComponent, Usable {

	private static final long serialVersionUID = 1L;

	private final LNTable table = new LNTable() {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent event) {
			LNTableCell cell = XYToCell(event.getX(), event.getY());
			String comment = cell == null || viewModel == null ? null : viewModel.getComment(cell.getRow(), cell.getColumn());
			return comment != null ? comment : super.getToolTipText(event);
		}
	};
	private final JScrollPane scrollPane = new JScrollPane(table);
	private final JPanel buttonPanel = new JPanel();
	private final JButton addButton = button("+", "Zeile hinzuf\u00fcgen");
	private final JButton removeButton = button("\u2212", "Ausgew\u00e4hlte Zeilen entfernen");
	private final JButton upButton = button("\u25b2", "Nach oben verschieben");
	private final JButton downButton = button("\u25bc", "Nach unten verschieben");
	private final JButton printButton = button("\u2399", "Drucken");
	private final List<ListEditorUserAction> userActions = new ArrayList<>();
	/** The actions the model contributed ({@link ListEditorModel#getUserActionList}). */
	private final List<ListEditorUserAction> modelUserActions = new ArrayList<>();
	private final List<AbstractButton> userActionButtons = new ArrayList<>();
	private final List<ListEditorFocusedRowListener> focusedRowListeners = new ArrayList<>();
	private final List<ListEditorViewModelListener> viewModelListeners = new ArrayList<>();
	private final ListEditorModelListener modelListener = new ListEditorModelListener() {
		@Override
		public void modelChanged() {
			refresh();
		}

		@Override
		public void columnValueChanged(int column) {
			table.repaint();
		}
	};

	private ListEditorModel model;
	private final ColumnWidthSupport columnWidthSupport;
	private final ListEditorViewModel viewModel;
	private CommentHandler commentHandler;
	private HyperlinkHandler hyperlinkHandler;
	private AddEmptyRowHandler addEmptyRowHandler;
	private ButtonOrientation buttonOrientation = ButtonOrientation.NORTH;
	private boolean addAndRemoveAvailable = true;
	private boolean moveAvailable = true;
	private boolean printAvailable = true;
	private boolean addUsable = true;
	private boolean removeUsable = true;
	private boolean usable = true;
	private boolean autoSetSelectionOnUsable;
	private boolean forceFireOnSelectedRowChanged;
	private boolean useAlternatingBackground = true;
	private int lastFocusedRow = -1;
	private int dragRow = -1;

	public ListEditor() {
		this(null, new EmptyListEditorModel(), null, false, true);
	}

	public ListEditor(ListEditorModel model) {
		this(null, model, null, false, true);
	}

	/**
	 * @param draggingSupport whether rows can be moved by dragging them
	 */
	public ListEditor(ListEditorModel model, boolean draggingSupport) {
		this(null, model, null, draggingSupport, true);
	}

	public ListEditor(ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport) {
		this(null, model, columnWidthSupport, draggingSupport, true);
	}

	/**
	 * @param commentHandler gives the comments shown as tool tips of the cells, or null
	 * @param showButtons whether the toolbar with the add, remove, move and print buttons is shown
	 */
	public ListEditor(CommentHandler commentHandler, ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport,
			boolean showButtons) {
		this(commentHandler, model, columnWidthSupport, draggingSupport, showButtons, ListEditorViewModel::new);
	}

	/**
	 * @param viewModelFactory makes the view model of the table from this list editor and its comment handler
	 */
	public ListEditor(ListEditorModel model, BiFunction<ListEditor, CommentHandler, ListEditorViewModel> viewModelFactory) {
		this(null, model, null, false, true, viewModelFactory);
	}

	private ListEditor(CommentHandler commentHandler, ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport,
			boolean showButtons, BiFunction<ListEditor, CommentHandler, ListEditorViewModel> viewModelFactory) {
		super(new BorderLayout());
		this.commentHandler = commentHandler;
		this.model = model == null ? new EmptyListEditorModel() : model;
		this.columnWidthSupport = columnWidthSupport == null ? new DefaultColumnWidthSupport() : columnWidthSupport;
		this.model.addModelListener(modelListener);
		this.viewModel = viewModelFactory.apply(this, commentHandler);
		table.setModel(viewModel);
		// the buttons follow the rows too (a row entered in the empty row can be removed at once)
		viewModel.addTableModelListener(e -> updateState());
		table.setFormatModel(viewModel);
		table.setControlModel(viewModel);
		table.setSelectionModel(createSelectionModel());
		table.setPasteHandler(new ListEditorTablePasteHandler(this));
		table.setToolTipText("");
		table.getSelectionModel().addSelectionListener(new LNTableSelectionListener() {
			@Override
			public void selectionWillChange(LNTableSelectionEvent event) {
			}

			@Override
			public void selectionChanged(LNTableSelectionEvent event) {
				selectionChangedInternal();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				} else {
					dragRow = draggingSupport && usable ? table.rowAtPoint(e.getPoint()) : -1;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				} else if (dragRow >= 0) {
					dropRow(dragRow, table.rowAtPoint(e.getPoint()));
					dragRow = -1;
				}
			}
		};
		table.addMouseListener(mouse);
		MouseAdapter hyperlinks = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
					String reference = getReferenceAt(e);
					if (reference != null) {
						hyperlinkHandler.handleHyperlink(reference);
					}
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				table.setCursor(getReferenceAt(e) != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
			}
		};
		table.addMouseListener(hyperlinks);
		table.addMouseMotionListener(hyperlinks);
		addButton.addActionListener(e -> addRow());
		removeButton.addActionListener(e -> removeSelectedRows());
		upButton.addActionListener(e -> moveFocusedRow(ListEditorModel.MoveDirection.UP));
		downButton.addActionListener(e -> moveFocusedRow(ListEditorModel.MoveDirection.DOWN));
		printButton.addActionListener(e -> print());
		scrollPane.getViewport().setBackground(table.getBackground());
		add(scrollPane, BorderLayout.CENTER);
		buttonPanel.setVisible(showButtons);
		layoutButtons();
		installModelUserActions();
		refresh();
	}

	private static JButton button(String text, String tooltip) {
		JButton button = new JButton(text);
		button.setToolTipText(tooltip);
		button.setFocusable(false);
		button.setMargin(new java.awt.Insets(1, 4, 1, 4));
		return button;
	}

	/**
	 * @return the selection model of the table; by default a {@link DefaultLNTableSelectionModel}
	 */
	protected LNTableSelectionModel createSelectionModel() {
		return new DefaultLNTableSelectionModel(getLNTable());
	}

	public LNTable getLNTable() {
		return table;
	}

	public ListEditorModel getListEditorModel() {
		return model;
	}

	/**
	 * Shows another model.
	 */
	public void setModel(ListEditorModel model) {
		table.stopEditing();
		this.model.removeModelListener(modelListener);
		this.model = model == null ? new EmptyListEditorModel() : model;
		this.model.addModelListener(modelListener);
		lastFocusedRow = -1;
		viewModel.fireTableStructureChanged();
		installModelUserActions();
		refresh();
	}

	/**
	 * Replaces the actions of the previous model by those of the current one.
	 */
	private void installModelUserActions() {
		for (ListEditorUserAction action : modelUserActions) {
			removeListEditorUserAction(action);
		}
		modelUserActions.clear();
		List<ListEditorUserAction> actions = model.getUserActionList(this);
		if (actions != null) {
			for (ListEditorUserAction action : actions) {
				modelUserActions.add(action);
				addListEditorUserAction(action);
			}
		}
	}

	ColumnWidthSupport getColumnWidthSupport() {
		return columnWidthSupport;
	}

	/**
	 * @return the UI context of the window the list editor is in
	 */
	public UIContext getUIContext() {
		return ComponentUIContext.of(this);
	}

	// ---- state

	/**
	 * Shows the model's current state, keeping the selection where it still fits.
	 */
	void refresh() {
		LNTableSelection selection = table.getSelectionModel().getSelection();
		int columns = viewModel.getColumnCount();
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		if (columns != table.getColumnModel().getColumnCount()) {
			viewModel.fireTableStructureChanged();
		} else {
			viewModel.fireTableDataChanged();
		}
		LNTableCell focused = selection.getFocusedCell();
		if (focused != null && focused.getRow() < table.getRowCount() && focused.getColumn() < table.getColumnCount()) {
			table.getSelectionModel().setSelection(new LNTableSelection(focused.getRow(), focused.getColumn()), false, false);
		}
		updateState();
		viewModelChanged();
	}

	/**
	 * Tells the view model listeners that what the list editor shows changed.
	 */
	protected void viewModelChanged() {
		for (ListEditorViewModelListener listener : new ArrayList<>(viewModelListeners)) {
			listener.listEditorViewModelChanged();
		}
	}

	private void updateState() {
		int focused = getFocusedRowIndex();
		boolean hasRows = focused >= 0 && focused < model.getRowCount();
		addButton.setVisible(addAndRemoveAvailable && (model.getMasterColumnIndex() >= 0 || addEmptyRowHandler != null));
		removeButton.setVisible(addAndRemoveAvailable);
		upButton.setVisible(moveAvailable);
		downButton.setVisible(moveAvailable);
		printButton.setVisible(printAvailable);
		addButton.setEnabled(usable && addUsable);
		removeButton.setEnabled(usable && removeUsable && !getRemovableSelectedRows().isEmpty());
		upButton.setEnabled(usable && hasRows && viewModel.isRowMovable(focused, ListEditorModel.MoveDirection.UP));
		downButton.setEnabled(usable && hasRows && viewModel.isRowMovable(focused, ListEditorModel.MoveDirection.DOWN));
		for (int i = 0; i < userActions.size(); i++) {
			ListEditorUserAction action = userActions.get(i);
			action.updateState();
			AbstractButton button = userActionButtons.get(i);
			if (button != null) {
				button.setVisible(action.isVisible(usable));
			}
		}
	}

	private void selectionChangedInternal() {
		int focused = getFocusedRowIndex();
		updateState();
		if (focused != lastFocusedRow || forceFireOnSelectedRowChanged) {
			lastFocusedRow = focused;
			handleSelection(focused);
			for (ListEditorFocusedRowListener listener : new ArrayList<>(focusedRowListeners)) {
				listener.focusedRowChanged(focused);
			}
		}
	}

	/**
	 * Called when the focused row changed.
	 *
	 * @param index the model row now focused, -1 for none
	 */
	protected void handleSelection(int index) {
		table.repaint();
	}

	/**
	 * Inserts the further values the user picked along with the value entered in the empty row, after it.
	 *
	 * @param obj the value already inserted
	 * @param selectedIds the further values
	 */
	public void handleAdditionalSelection(Object obj, Collection selectedIds) {
		for (Object value : selectedIds) {
			if (value != obj && model.isMasterColumnValueInsertable(value)) {
				model.insertRow(model.getRowCount(), value);
			}
		}
	}

	/**
	 * @return whether the empty row for new rows is shown
	 */
	boolean isEmptyRowShown() {
		return model.getMasterColumnIndex() >= 0 && addAndRemoveAvailable && usable && addUsable;
	}

	boolean isUseAlternatingBackground() {
		return useAlternatingBackground;
	}

	// ---- actions

	/**
	 * Adds a row: an empty row after the focused row (if the model and the handler allow it), else the
	 * cursor goes to the empty row at the end, editing its master column.
	 */
	void addRow() {
		if (!usable || !addUsable) {
			return;
		}
		table.stopEditing();
		int focused = getFocusedRowIndex();
		if (addEmptyRowHandler != null && focused >= 0 && focused < model.getRowCount() && model.isEmptyRowAddableAfter(focused)) {
			addEmptyRowHandler.addEmptyRow(focused);
			return;
		}
		int emptyRow = getEmptyRowIndex();
		int column = model.getMasterColumnIndex() - model.getNonScrollableColumnCount();
		if (emptyRow >= 0 && column >= 0 && column < table.getColumnCount()) {
			setSelection(emptyRow, column);
			if (table.editCellAt(emptyRow, column)) {
				Component editor = table.getEditorComponent();
				if (editor != null) {
					editor.requestFocusInWindow();
				}
			}
		}
	}

	private List<Integer> getRemovableSelectedRows() {
		List<Integer> rows = new ArrayList<>();
		for (int row : getListEditorSelection().getSelectedRows()) {
			if (row < model.getRowCount() && model.isRowRemovable(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private void removeSelectedRows() {
		List<Integer> rows = getRemovableSelectedRows();
		if (!usable || !removeUsable || rows.isEmpty()) {
			return;
		}
		table.stopEditing();
		if (shouldRemoveRows()) {
			model.removeRows(rows);
			int row = Math.min(rows.get(0), table.getRowCount() - 1);
			if (row >= 0) {
				setSelection(row);
			}
		}
	}

	/**
	 * @return whether the selected rows are to be removed (e.g. after asking the user); by default yes
	 */
	protected boolean shouldRemoveRows() {
		return true;
	}

	private void moveFocusedRow(ListEditorModel.MoveDirection direction) {
		int row = getFocusedRowIndex();
		if (!usable || row < 0 || !viewModel.isRowMovable(row, direction)) {
			return;
		}
		table.stopEditing();
		int column = Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
		int target = direction == ListEditorModel.MoveDirection.UP ? row - 1 : row + 1;
		model.moveRow(row, target);
		setSelection(target, column);
	}

	private void dropRow(int from, int to) {
		if (from < 0 || to < 0 || from == to || from >= model.getRowCount() || to >= model.getRowCount()) {
			return;
		}
		ListEditorModel.MoveDirection direction = to < from ? ListEditorModel.MoveDirection.UP : ListEditorModel.MoveDirection.DOWN;
		int row = from;
		while (row != to && viewModel.isRowMovable(row, direction)) {
			int next = direction == ListEditorModel.MoveDirection.UP ? row - 1 : row + 1;
			model.moveRow(row, next);
			row = next;
		}
		setSelection(row);
	}

	private void print() {
		table.stopEditing();
		try {
			table.print();
		} catch (PrinterException e) {
			throw new IllegalStateException("printing the list failed", e);
		}
	}

	private void showPopup(MouseEvent e) {
		LNTableCell cell = table.XYToCell(e.getX(), e.getY());
		if (cell == null) {
			return;
		}
		if (!table.isCellSelected(cell.getRow(), cell.getColumn())) {
			table.changeSelection(cell.getRow(), cell.getColumn(), false, false);
		}
		UserActionList list = new UserActionList();
		LNTableContext context = new LNTableContext(table, cell);
		for (ListEditorUserAction action : userActions) {
			ListEditorUserAction.Location location = action.getLocation();
			if (location != ListEditorUserAction.Location.TOOLBAR && action.isVisible(usable)) {
				action.updateState();
				action.fillPopupMenu(list, context);
			}
		}
		if (!list.isEmpty()) {
			list.createPopupMenu().show(table, e.getX(), e.getY());
		}
	}

	/**
	 * Adds an action to the toolbar and/or popup menu.
	 */
	public void addListEditorUserAction(ListEditorUserAction action) {
		userActions.add(action);
		AbstractButton button = null;
		if (action.getLocation() != ListEditorUserAction.Location.POPUP) {
			button = action.createToolbarButton();
			buttonPanel.add(button);
		}
		userActionButtons.add(button);
		updateState();
		buttonPanel.revalidate();
	}

	/**
	 * Takes an action off the toolbar and popup menu.
	 */
	public void removeListEditorUserAction(ListEditorUserAction action) {
		int index = userActions.indexOf(action);
		if (index < 0) {
			return;
		}
		userActions.remove(index);
		AbstractButton button = userActionButtons.remove(index);
		if (button != null) {
			buttonPanel.remove(button);
		}
		buttonPanel.revalidate();
		buttonPanel.repaint();
	}

	public void addListEditorUserAction(List<ListEditorUserAction> actions) {
		for (ListEditorUserAction action : actions) {
			addListEditorUserAction(action);
		}
	}

	// ---- settings

	public void setAddAndRemoveAvailable(boolean available) {
		this.addAndRemoveAvailable = available;
		refresh();
	}

	public void setMoveAvailable(boolean available) {
		this.moveAvailable = available;
		updateState();
	}

	public void setPrintAvailable(boolean available) {
		this.printAvailable = available;
		updateState();
	}

	/**
	 * @param usable whether rows can be added
	 */
	public void setAddUsability(boolean usable) {
		this.addUsable = usable;
		refresh();
	}

	/**
	 * @param usable whether rows can be removed
	 */
	public void setRemoveUsability(boolean usable) {
		this.removeUsable = usable;
		updateState();
	}

	public void setButtonOrientation(ButtonOrientation orientation) {
		this.buttonOrientation = orientation;
		layoutButtons();
	}

	private void layoutButtons() {
		remove(buttonPanel);
		buttonPanel.removeAll();
		boolean vertical = buttonOrientation == ButtonOrientation.EAST || buttonOrientation == ButtonOrientation.WEST;
		buttonPanel.setLayout(vertical ? new BoxLayout(buttonPanel, BoxLayout.Y_AXIS) : new FlowLayout(FlowLayout.LEFT, 2, 2));
		for (JButton b : new JButton[] { addButton, removeButton, upButton, downButton, printButton }) {
			buttonPanel.add(b);
		}
		for (AbstractButton b : userActionButtons) {
			if (b != null) {
				buttonPanel.add(b);
			}
		}
		String position;
		switch (buttonOrientation) {
			case SOUTH:
				position = BorderLayout.SOUTH;
				break;
			case EAST:
				position = BorderLayout.EAST;
				break;
			case WEST:
				position = BorderLayout.WEST;
				break;
			default:
				position = BorderLayout.NORTH;
				break;
		}
		add(buttonPanel, position);
		revalidate();
	}

	@Override
	public void setUsable(boolean usable) {
		boolean wasUsable = this.usable;
		this.usable = usable;
		table.setUsable(usable);
		refresh();
		if (usable && !wasUsable && autoSetSelectionOnUsable && table.getSelectionModel().getSelection().getRangeCount() == 0 && table.getRowCount() > 0) {
			setSelection(0);
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/**
	 * @param auto whether the first row is selected when the list editor becomes usable without a selection
	 */
	public void setAutoSetSelectionOnUsable(boolean auto) {
		this.autoSetSelectionOnUsable = auto;
	}

	/**
	 * @param force whether the focused row listeners are told of every selection change, also within a row
	 */
	public void setForceFireOnSelectedRowChanged(boolean force) {
		this.forceFireOnSelectedRowChanged = force;
	}

	public void setUseAlternatingBackground(boolean use) {
		this.useAlternatingBackground = use;
		table.repaint();
	}

	public void setCommentHandler(CommentHandler commentHandler) {
		this.commentHandler = commentHandler;
		table.repaint();
	}

	CommentHandler getCommentHandler() {
		return commentHandler;
	}

	/**
	 * @param handler adds an empty row after a row (where the model allows it), or null
	 */
	public void setAddEmptyRowHandler(AddEmptyRowHandler handler) {
		this.addEmptyRowHandler = handler;
		updateState();
	}

	public void setCellFormatHandler(LNTableModelHandler.CellFormatHandler handler) {
		table.setCellFormatHandler(handler);
	}

	public void setTablePasteHandler(DefaultLNTablePasteHandler handler) {
		table.setPasteHandler(handler);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		table.setFocusable(focusable);
	}

	@Override
	public void requestFocus() {
		table.requestFocus();
	}

	// ---- listeners

	public void addSelectionListener(LNTableSelectionListener listener) {
		table.getSelectionModel().addSelectionListener(listener);
	}

	public void addListEditorFocusedRowEditorListener(ListEditorFocusedRowListener listener) {
		focusedRowListeners.add(listener);
	}

	public void addListViewModelEditorListener(ListEditorViewModelListener listener) {
		viewModelListeners.add(listener);
	}

	public void removeListEditorViewModelListener(ListEditorViewModelListener listener) {
		viewModelListeners.remove(listener);
	}

	// ---- hyperlinks

	/**
	 * @param hyperlinkHandler follows the hyperlinks of the cells ({@link ListEditorModel#getReference}); they
	 *            show as links only while there is a handler
	 */
	public void setHyperlinkHandler(HyperlinkHandler hyperlinkHandler) {
		this.hyperlinkHandler = hyperlinkHandler;
		table.repaint();
	}

	public HyperlinkHandler getHyperlinkHandler() {
		return hyperlinkHandler;
	}

	private String getReferenceAt(MouseEvent e) {
		if (hyperlinkHandler == null) {
			return null;
		}
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		return row < 0 || column < 0 ? null : viewModel.getReference(row, table.convertColumnIndexToModel(column));
	}

	// ---- selection

	public LNTableSelectionModel getSelectionModel() {
		return table.getSelectionModel();
	}

	/**
	 * @return the selection of the editor's table
	 */
	public LNTableSelection getSelection() {
		return table.getSelectionModel().getSelection();
	}

	/**
	 * @return the selection in model rows and columns, as the user actions see it
	 */
	public ListEditorSelection getListEditorSelection() {
		return new ListEditorSelection(table.getSelectionModel().getSelection(), getEmptyRowIndex(), model.getNonScrollableColumnCount());
	}

	/**
	 * @return the row of the empty row, -1 if none is shown
	 */
	public int getEmptyRowIndex() {
		return viewModel.getEmptyRowIndex();
	}

	/**
	 * @return the focused row, -1 for none
	 */
	public int getFocusedRowIndex() {
		LNTableCell focused = table.getSelectionModel().getSelection().getFocusedCell();
		return focused == null ? -1 : focused.getRow();
	}

	/**
	 * @return the focused cell of the table, or null
	 */
	public LNTableCell getFocusedCell() {
		return table.getSelectionModel().getSelection().getFocusedCell();
	}

	/**
	 * @return the model column of the focused cell, -1 for none
	 */
	public int getAdjustedFocusedColumnIndex() {
		LNTableCell focused = getFocusedCell();
		return focused == null ? -1 : focused.getColumn() + model.getNonScrollableColumnCount();
	}

	/**
	 * Focuses the first cell of the row.
	 */
	public void setSelection(int row) {
		setSelection(row, 0);
	}

	public void setSelection(int row, int column) {
		if (row >= 0 && row < table.getRowCount() && column >= 0 && column < table.getColumnCount()) {
			table.getSelectionModel().setSelection(new LNTableSelection(row, column), false, true);
		}
	}

	public void setSelection(LNTableCell cell) {
		setSelection(cell.getRow(), cell.getColumn());
	}

	/**
	 * Focuses the last row with data (or the empty row if there is none).
	 */
	public void focusLastRow() {
		int row = model.getRowCount() > 0 ? model.getRowCount() - 1 : getEmptyRowIndex();
		if (row >= 0) {
			setSelection(row);
		}
	}

	// ---- nested types

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.AddEmptyRowHandler}.
	 */
	@FunctionalInterface
	public interface AddEmptyRowHandler {
		/**
		 * Adds an empty row after the given row.
		 */
		void addEmptyRow(int rowIndex);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.ButtonOrientation}:
	 * where the buttons are.
	 */
	public enum ButtonOrientation {
		NORTH, SOUTH, EAST, WEST
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.CommentHandler}:
	 * the comments of cells, shown as their tool tips.
	 */
	@FunctionalInterface
	public interface CommentHandler {
		/**
		 * @return the comment of the cell (model row and column), or null
		 */
		String getCommentForCell(int rowIndex, int columnIndex);
	}
}
