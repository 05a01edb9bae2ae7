package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField}: a tree
 * selection field over a flat list of items below one root; the root itself can't be chosen.
 *
 * @param <T> the type of the items
 */
public class SimpleTreeSelectionField<T> extends TreeSelectionField {

	private static final long serialVersionUID = 1L;

	private final transient ItemTreeModel treeModel;
	private final transient DefaultTreeSelectionFieldModel selectionModel;

	/**
	 * @param validator checks the chosen item, null to take every item
	 * @param rootLabel the text of the root (a String or a data value)
	 * @param rootVisible whether the root has a row
	 */
	public SimpleTreeSelectionField(SelectionFieldValidator<T> validator, Object rootLabel, boolean rootVisible) {
		this(validator, new RootNode(rootLabel, Symbol.NIL, 0), rootVisible);
	}

	private SimpleTreeSelectionField(SelectionFieldValidator<T> validator, RootNode root, boolean rootVisible) {
		this(new ItemTreeModel(root), validator, rootVisible);
	}

	private SimpleTreeSelectionField(ItemTreeModel treeModel, SelectionFieldValidator<T> validator, boolean rootVisible) {
		this(treeModel, new DefaultTreeSelectionFieldModel(treeModel, new NodeFormatModel(), treeModel, rootVisible), validator);
	}

	@SuppressWarnings("unchecked")
	private SimpleTreeSelectionField(ItemTreeModel treeModel, DefaultTreeSelectionFieldModel selectionModel, SelectionFieldValidator<T> validator) {
		super(selectionModel);
		this.treeModel = treeModel;
		this.selectionModel = selectionModel;
		selectionModel.setSelectionValidator(path -> {
			Object object = selectionModel.toObject(path);
			if (object == null || object instanceof RootNode) {
				throw new SelectionException(UIText.DE("Bitte treffen Sie eine Auswahl!"));
			}
			if (validator != null) {
				validator.checkSelection((T) object);
			}
		});
		setExpandAllOnPopupShow(true);
	}

	/**
	 * A field over the items, without a root row.
	 *
	 * @param model the panel model the chosen item goes to, or null
	 * @param key its key
	 */
	public static <T> SimpleTreeSelectionField<T> createForFlatListWithoutRoot(List<T> items, SelectionFieldValidator<T> validator, PanelModel model,
			String key) {
		SimpleTreeSelectionField<T> field = new SimpleTreeSelectionField<>(validator, "", false);
		field.initSelectionField(items, model, key);
		return field;
	}

	/**
	 * A field over the items below a root row.
	 *
	 * @param rootRowFormatID the row format of the root ({@code Resources.FORMAT_*})
	 * @param rootText the text of the root instead of the name, or null
	 */
	public static <T> SimpleTreeSelectionField<T> createForFlatListWithRoot(Data rootName, Symbol rootSymbol, int rootRowFormatID, List<T> items,
			String rootText, PanelModel model, String key) {
		Object label = rootText != null ? rootText : rootName;
		SimpleTreeSelectionField<T> field = new SimpleTreeSelectionField<>(null, new RootNode(label, rootSymbol, rootRowFormatID), true);
		field.initSelectionField(items, model, key);
		return field;
	}

	/**
	 * Shows the items.
	 */
	public void initSelectionField(List<T> items) {
		setItemList(items);
	}

	/**
	 * Shows the items; the chosen item goes to the key of the panel model (if one is given), and the
	 * field follows the key.
	 */
	public void initSelectionField(List<T> items, PanelModel model, String key) {
		setItemList(items);
		if (model != null && key != null) {
			selectionModel.setObjectSelectionDelegate(model, key);
			activate();
		}
	}

	public void setItemList(List<T> items) {
		treeModel.items.clear();
		if (items != null) {
			treeModel.items.addAll(items);
		}
		treeModel.fireTreeTableTotalReset();
	}

	/**
	 * The root of the items.
	 */
	private static final class RootNode implements FormatableNode {
		private final Object label;
		private final Symbol symbol;
		private final int rowFormatID;

		RootNode(Object label, Symbol symbol, int rowFormatID) {
			this.label = label;
			this.symbol = symbol == null ? Symbol.NIL : symbol;
			this.rowFormatID = rowFormatID;
		}

		@Override
		public int getRowFormatID() {
			return rowFormatID;
		}

		@Override
		public Symbol getSymbol() {
			return symbol;
		}

		@Override
		public String toString() {
			if (label instanceof Data) {
				return DisplayDataFormatContextManager.toDisplayString((Data<?>) label);
			}
			return label == null ? "" : label.toString();
		}
	}

	/**
	 * The root with the items as its children.
	 */
	private static final class ItemTreeModel extends AbstractLNTreeTableViewModel {
		private final List<Object> items = new ArrayList<>();

		ItemTreeModel(RootNode root) {
			super(root);
		}

		@Override
		public Object getParent(Object node) {
			return node == getRoot() ? null : getRoot();
		}

		@Override
		public Object getChild(Object parent, int index) {
			return items.get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return parent == getRoot() ? items.size() : 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return parent == getRoot() ? items.indexOf(child) : -1;
		}

		@Override
		public boolean isLeaf(Object node) {
			return node != getRoot();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			return null;
		}

		@Override
		public Object getDataItem(Object node, int column) {
			return node;
		}

		@Override
		protected boolean setDataItem(Object node, int column, Object value) {
			return false;
		}
	}
}
