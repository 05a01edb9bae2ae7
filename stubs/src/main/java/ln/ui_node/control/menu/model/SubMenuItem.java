package ln.ui_node.control.menu.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.ui_node.control.menu.model.SubMenuItem}: a menu entry that opens a sub menu of further entries. */
public class SubMenuItem {
	private final Data name;
	private final List<Object> items = new ArrayList<>();

	public SubMenuItem(Data name) {
		this.name = name;
	}

	public Data getName() {
		return name;
	}

	public void addItem(Object item) {
		items.add(item);
	}

	public List<Object> getItems() {
		return Collections.unmodifiableList(items);
	}
}
