package ln.ui_visual.control.grid.tree;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_binding.notnull.NotNullProperty;
import ln.ui_node.control.access.ChildrenAccess;
import ln.ui_node.control.access.DataAccess;
import ln.ui_node.control.access.ParentAccess;
import ln.ui_node.control.access.SymbolAccess;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.tree.SimpleTreeModel}: the items of a tree: a root and how to get the children, parent, text and symbol of an item. */
public abstract class SimpleTreeModel<T> {
	private final NotNullProperty<T> root;
	private final ChildrenAccess<T> childrenAccess;
	private final ParentAccess<T> parentAccess;
	private final DataAccess<T> dataAccess;
	private final SymbolAccess<T> symbolAccess;
	private final boolean sortWhenAdd;
	private final boolean autoExpansion;
	private final W_ObservableList<T> expandedNodes = W_ObservableList.of();

	protected SimpleTreeModel(NotNullProperty<T> root, ChildrenAccess<T> childrenAccess, ParentAccess<T> parentAccess,
			DataAccess<T> dataAccess, SymbolAccess<T> symbolAccess, boolean sortWhenAdd, boolean autoExpansion) {
		this.root = root;
		this.childrenAccess = childrenAccess;
		this.parentAccess = parentAccess;
		this.dataAccess = dataAccess;
		this.symbolAccess = symbolAccess;
		this.sortWhenAdd = sortWhenAdd;
		this.autoExpansion = autoExpansion;
	}

	public NotNullProperty<T> getRoot() {
		return root;
	}

	/** The items shown expanded. */
	public W_ObservableList<T> propExpandedNodes() {
		return expandedNodes;
	}

	public W_ObservableList<T> getChildren(T item) {
		return childrenAccess.get(item);
	}

	public T getParent(T item) {
		return parentAccess.get(item);
	}

	public String getText(T item) {
		return ln.ui_visual.VisualUtil.text(dataAccess.get(item).get());
	}

	public ln.base_data.other.Symbol getSymbol(T item) {
		return symbolAccess == null ? null : symbolAccess.get(item).get();
	}

	public boolean isSortWhenAdd() {
		return sortWhenAdd;
	}

	public boolean isAutoExpansion() {
		return autoExpansion;
	}
}
