package com.calnolio.lisa.widgets.search;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider}: searches
 * the nodes of a tree table, in the order they appear when all is expanded, for the text of one column
 * (and their descriptions, if the translator has them and the option is on); a hit is selected.
 *
 * @param <T> the type of the nodes
 */
public class LNTreeTableSearchProvider<T> extends SearchProvider {

	private final LNTreeTable treeTable;
	private final int searchColumn;
	private final ParentChildTranslator<T> translator;
	private final DefaultSearchOption descriptionOption = new DefaultSearchOption(UIText.DE("Beschreibung"), true);

	public LNTreeTableSearchProvider(UIContext uiContext, LNTreeTable treeTable, int searchColumn, ParentChildTranslator<T> translator) {
		super(uiContext);
		this.treeTable = treeTable;
		this.searchColumn = searchColumn;
		this.translator = translator;
	}

	@Override
	protected List<? extends SearchOption> getSearchInOptions() {
		return translator.supportsDescriptions() ? Collections.singletonList(descriptionOption) : Collections.emptyList();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object executeSearch(SearchContext.SearchDirection direction) {
		Object root = treeTable.getModel() == null ? null : treeTable.getModel().getRoot();
		if (root == null) {
			return null;
		}
		List<T> nodes = new ArrayList<>();
		collect((T) root, nodes);
		if (!treeTable.isRootVisible()) {
			nodes.remove(root);
		}
		if (nodes.isEmpty()) {
			return null;
		}
		LNTreeTableCell focused = treeTable.getSelectionModel().getSelection().getFocusedCell();
		Object current = focused == null ? null : focused.getNode();
		if (direction == SearchContext.SearchDirection.NEW || getPivotNode() == null) {
			setPivotNode(current);
		}
		Object start = direction == SearchContext.SearchDirection.NEW_CONTINUED || direction == SearchContext.SearchDirection.NEW ? getPivotNode() : current;
		SearchContext context = new SearchContext(getSearchString(), start, false, direction);
		int startIndex = start == null ? -1 : nodes.indexOf(start);
		boolean backward = direction == SearchContext.SearchDirection.BACKWARD;
		int n = nodes.size();
		for (int step = 1; step <= n; step++) {
			int index;
			if (startIndex < 0) {
				index = backward ? n - step : step - 1;
			} else if (direction == SearchContext.SearchDirection.NEW || direction == SearchContext.SearchDirection.NEW_CONTINUED) {
				index = (startIndex + step - 1) % n;
			} else {
				index = backward ? ((startIndex - step) % n + n) % n : (startIndex + step) % n;
			}
			T node = nodes.get(index);
			if (matches(context, node)) {
				select(node);
				return node;
			}
		}
		return null;
	}

	private void collect(T node, List<T> nodes) {
		nodes.add(node);
		for (T child : translator.getChildren(treeTable, node)) {
			collect(child, nodes);
		}
	}

	private boolean matches(SearchContext context, T node) {
		if (context.found(textOf(node))) {
			return true;
		}
		return translator.supportsDescriptions() && descriptionOption.isEnabled() && context.found(translator.getDescription(node));
	}

	@SuppressWarnings("unchecked")
	private String textOf(Object node) {
		Object value = treeTable.getModel().getDataItem(node, searchColumn);
		LNCellFormat format = treeTable.getFormatModel().getCellFormat(node, searchColumn, false);
		LNCellContentFormatter<Object> formatter = format == null || format.getCellContentFormatter() == null ? DefaultLNCellContentFormatter.INSTANCE
				: (LNCellContentFormatter<Object>) format.getCellContentFormatter();
		String text = formatter.toString(value);
		if (text == null && value instanceof Data) {
			text = value.toString();
		}
		return text;
	}

	private void select(T node) {
		List<Object> path = new ArrayList<>();
		for (Object current = node; current != null; current = translator.getParent((T) current)) {
			path.add(0, current);
			if (current == treeTable.getModel().getRoot()) {
				break;
			}
		}
		TreePath treePath = new TreePath(path.toArray());
		treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(treePath, searchColumn), false, true);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider.ParentChildTranslator}:
	 * how the search walks the nodes of the tree table.
	 *
	 * @param <T> the type of the nodes
	 */
	public interface ParentChildTranslator<T> {

		T getParent(T node);

		List<? extends T> getChildren(LNTreeTable treeTable, T node);

		/**
		 * @return whether nodes have descriptions that can be searched too
		 */
		default boolean supportsDescriptions() {
			return false;
		}

		/**
		 * @return the description of the node, or null
		 */
		default String getDescription(T node) {
			return null;
		}
	}
}
