package ln.ui_visual.control.grid.listeditor;

import com.calnolio.binding.collection.list.R_ObservableList;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.ListEditorModelChangeListener}: told when the content of a list editor changed. */
public interface ListEditorModelChangeListener {
	void contentChanged(R_ObservableList content);
}
