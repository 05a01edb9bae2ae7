package ln.ui_visual.control.grid.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.image.SymbolIcons;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.tree.Tree}: shows the items of a tree model in a Swing tree; the chosen items are its selection. */
public class Tree<T> extends Visual {
	/** The chosen items of a tree. */
	public static final class SelectionModel<T> {
		private final W_ObservableList<T> selectedItems = W_ObservableList.of();

		public W_ObservableList<T> getSelectedItems() {
			return selectedItems;
		}
	}

	private final SimpleTreeModel<T> model;
	private final SelectionModel<T> selectionModel = new SelectionModel<>();
	private final List<TreeModelListener> listeners = new ArrayList<>();

	public Tree(Identifier identifier, SimpleTreeModel<T> model) {
		super(identifier);
		this.model = model;
	}

	public SimpleTreeModel<T> getModel() {
		return model;
	}

	public SelectionModel<T> getTreeSelectionModel() {
		return selectionModel;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected JComponent createComponent() {
		TreeModel swingModel = new TreeModel() {
			@Override
			public Object getRoot() {
				return model.getRoot().get();
			}

			private List<T> children(Object parent) {
				List<T> list = new ArrayList<>();
				for (T child : model.getChildren((T) parent)) {
					list.add(child);
				}
				if (model.isSortWhenAdd()) {
					list.sort(Comparator.comparing(model::getText));
				}
				return list;
			}

			@Override
			public Object getChild(Object parent, int index) {
				return children(parent).get(index);
			}

			@Override
			public int getChildCount(Object parent) {
				return model.getChildren((T) parent).size();
			}

			@Override
			public boolean isLeaf(Object node) {
				return getChildCount(node) == 0;
			}

			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				// items are not renamed in the tree
			}

			@Override
			public int getIndexOfChild(Object parent, Object child) {
				return children(parent).indexOf(child);
			}

			@Override
			public void addTreeModelListener(TreeModelListener l) {
				listeners.add(l);
			}

			@Override
			public void removeTreeModelListener(TreeModelListener l) {
				listeners.remove(l);
			}
		};
		JTree tree = new JTree(swingModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public java.awt.Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, model.getText((T) value), sel, expanded, leaf, row, focus);
				ln.base_data.other.Symbol symbol = model.getSymbol((T) value);
				if (symbol != null && !symbol.isNIL()) {
					setIcon(SymbolIcons.getIcon(symbol));
				}
				return this;
			}
		});
		tree.addTreeSelectionListener(e -> {
			W_ObservableList<T> selected = selectionModel.getSelectedItems();
			selected.clear();
			TreePath[] paths = tree.getSelectionPaths();
			if (paths != null) {
				for (TreePath p : paths) {
					selected.inject((T) p.getLastPathComponent());
				}
			}
		});
		model.getRoot().addChangeListener((o, a, b) -> VisualUtil.onEDT(tree::updateUI));
		return new JScrollPane(tree);
	}

	/** Shows the model's items anew after they have changed. */
	public void refresh() {
		VisualUtil.onEDT(() -> {
			javax.swing.event.TreeModelEvent event = new javax.swing.event.TreeModelEvent(this, new Object[] {model.getRoot().get()});
			for (TreeModelListener l : new ArrayList<>(listeners)) {
				l.treeStructureChanged(event);
			}
		});
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_TREE_VIEW;
	}
}
