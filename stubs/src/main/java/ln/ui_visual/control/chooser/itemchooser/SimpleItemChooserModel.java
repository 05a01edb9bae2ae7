package ln.ui_visual.control.chooser.itemchooser;

import java.util.function.Function;

import com.calnolio.binding.collection.list.R_ObservableList;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.i18n.UIName;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel}: the items an item chooser offers, the entry for "no item", and how each item is shown. */
public abstract class SimpleItemChooserModel<T> {
	private final R_ObservableList<T> itemList;
	private final T noItemElement;
	private final Function<T, Visual> visualOf;
	private final Function<T, ? extends ObservableNotNull<UIName>> nameOf;

	protected SimpleItemChooserModel(R_ObservableList<T> itemList, T noItemElement, Function<T, Visual> visualOf,
			Function<T, ? extends ObservableNotNull<UIName>> nameOf) {
		this.itemList = itemList;
		this.noItemElement = noItemElement;
		this.visualOf = visualOf;
		this.nameOf = nameOf;
	}

	public R_ObservableList<T> getItemList() {
		return itemList;
	}

	public T getNoItemElement() {
		return noItemElement;
	}

	/** The visual shown beside the item; {@code null} for none. */
	public Visual getVisual(T item) {
		return visualOf == null ? null : visualOf.apply(item);
	}

	public ObservableNotNull<UIName> getName(T item) {
		return nameOf.apply(item);
	}
}
