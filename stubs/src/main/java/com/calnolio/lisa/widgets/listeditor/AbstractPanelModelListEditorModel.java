package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel}.
 * <p>
 * A list editor model whose rows are the list a {@link PanelModel} holds under a key. It follows the
 * panel model: a change of the list key or of any of the further keys tells the list editors.
 * Removing and moving rows set a changed copy of the list back into the panel model, and every change made
 * here signals the panel model under the list key.
 *
 * @param <T> the type of the row objects
 */
public abstract class AbstractPanelModelListEditorModel<T> extends AbstractListEditorModel<T> implements PropertyChangeListener {

	/** The format of the footer's first cell. */
	public static final LNCellFormat CELL_FORMAT_FOOTER_MAIN = LNCellFormatFactory.FORMAT_ROW_SUM_LEFT;
	/** The format of the footer's value cells. */
	public static final LNCellFormat CELL_FORMAT_FOOTER_VALUE = LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT;
	/** The format of the footer's debit/credit cells. */
	public static final LNCellFormat CELL_FORMAT_FOOTER_DEBIT_CREDIT = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER;
	/** A read-only format. */
	public static final LNCellFormat NO_CELL_EDITOR_CELL_FORMAT = createNoEditorFormat();

	private final PanelModel panelModel;
	private final String listKey;
	private boolean hasFooterRow;

	/**
	 * A one column model.
	 *
	 * @param listKey the panel model key of the list
	 * @param keys further keys whose changes change what the list editor shows
	 */
	protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumnIndex, String listKey, String... keys) {
		this(panelModel, masterColumnIndex, 1, LNTableCellType.STRING_CELL_TYPE, listKey, keys);
	}

	protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumnIndex, LNTableCellType cellType, String listKey,
			String... keys) {
		this(panelModel, masterColumnIndex, 1, cellType, listKey, keys);
	}

	protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumnIndex, int columnCount, LNTableCellType cellType,
			String listKey, String... keys) {
		super(masterColumnIndex, columnCount, cellType);
		this.panelModel = panelModel;
		this.listKey = listKey;
		if (panelModel != null) {
			panelModel.getPropertyChangeFacade().addPropertyChangeListener(listKey, this);
			for (String key : keys) {
				panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, this);
			}
		}
	}

	private static LNCellFormat createNoEditorFormat() {
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		format.setHorizontalAlignment(SwingConstants.LEFT);
		format.setCellEditor(null);
		return format;
	}

	public PanelModel getPanelModel() {
		return panelModel;
	}

	/**
	 * @return the panel model key of the list
	 */
	public String getListKey() {
		return listKey;
	}

	/**
	 * @return the list in the panel model (an empty list while it holds none)
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected List<T> getList() {
		Object list = panelModel == null ? null : panelModel.get(listKey);
		return list instanceof List ? (List<T>) list : Collections.emptyList();
	}

	/**
	 * Sets the list into the panel model.
	 */
	protected void setList(List<T> list) {
		panelModel.set(listKey, list);
	}

	/**
	 * A change made here: the list editors show it, and the panel model is signalled under the list key, so a list
	 * edited in place is written back and reported as changed.
	 */
	@Override
	protected void fireModelChanged() {
		super.fireModelChanged();
		if (panelModel != null) {
			panelModel.firePropertyChange(listKey);
		}
	}

	/**
	 * The panel model's list (or a further key) changed: the list editors show it again. What subclasses add to
	 * {@link #fireModelChanged()} (e.g. writing the list back into the panel model) is for changes made here.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		tellModelChanged();
	}

	@Override
	public void removeRows(List<Integer> rows) {
		List<T> list = new ArrayList<>(getList());
		List<Integer> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Integer.compare(b, a));
		for (int row : sorted) {
			if (row >= 0 && row < list.size()) {
				list.remove(row);
			}
		}
		setList(list);
		fireModelChanged();
	}

	@Override
	public void moveRow(int from, int to) {
		List<T> list = new ArrayList<>(getList());
		T object = list.remove(from);
		list.add(to, object);
		setList(list);
		fireModelChanged();
	}

	@Override
	public boolean hasFooterRow() {
		return hasFooterRow;
	}

	public void setHasFooterRow(boolean hasFooterRow) {
		this.hasFooterRow = hasFooterRow;
		tellModelChanged();
	}

	/**
	 * @return the object the cell at {@code row}/{@code column} leads to when the user navigates from it; a model whose
	 *         rows lead nowhere has none (null), models of references give the referenced object
	 */
	public Object getNavigationTargetNode(int row, int column) {
		return null;
	}

	/** Translates the rows and columns of the list editor's table into the rows and columns of this model. */
	protected IndexHandler getIndexHandler() {
		return new IndexHandler();
	}

	/** The table shows the rows in list order, then the empty row; it leaves out the non-scrollable columns. */
	public class IndexHandler {
		public boolean isEmptyRowIndex(int tableRow) {
			return tableRow == getRowCount();
		}

		public int getAdjustedRowIndex(int tableRow) {
			return tableRow;
		}

		public int getAdjustedColumnIndex(int tableColumn) {
			return tableColumn + getNonScrollableColumnCount();
		}
	}
}
