package ln.ui_visual.control.grid.listeditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_data.Data;
import ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.AbstractListEditorModel}: the rows and columns of a list editor; new rows are made from the value entered in the master column. */
public abstract class AbstractListEditorModel<T> {
	private final W_ObservableList<T> rows;
	private final int masterColumnIndex;
	private final ButtonOrientation buttonOrientation;
	private final List<ListEditorColumn<?, T>> columns = new java.util.ArrayList<>();
	private final List<ListEditorModelChangeListener> listeners = new CopyOnWriteArrayList<>();

	protected AbstractListEditorModel(W_ObservableList<T> rows, int masterColumnIndex, ButtonOrientation buttonOrientation,
			Iterable<? extends ListEditorColumn<?, T>> columns) {
		this.rows = rows;
		this.masterColumnIndex = masterColumnIndex;
		this.buttonOrientation = buttonOrientation;
		columns.forEach(this.columns::add);
		rows.addChangeListener((list, change, from, to, oldItem, newItem) -> fireContentChanged());
	}

	/** Makes the row for a value entered in the master column. */
	public abstract T createRow(Data masterValue);

	public W_ObservableList<T> propRowList() {
		return rows;
	}

	public int getMasterColumnIndex() {
		return masterColumnIndex;
	}

	public ButtonOrientation getButtonOrientation() {
		return buttonOrientation;
	}

	public List<ListEditorColumn<?, T>> getColumns() {
		return columns;
	}

	public void addListener(ListEditorModelChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ListEditorModelChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the content changed (also when a cell of a row changed). */
	public void fireContentChanged() {
		for (ListEditorModelChangeListener l : listeners) {
			l.contentChanged(rows);
		}
	}
}
