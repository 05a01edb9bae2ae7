package ln.ui_node.control.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import ln.ui_node.UINode;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_node.control.selection.UITreeSelectionBase}: a field that chooses an element of a tree, shown as a combo box of the tree's elements in order. */
public class UITreeSelectionBase extends UINode {
	private final SyncProperty<TreePath> chosenValue = new SyncProperty<>(null);
	private final Object root;
	private final Function<Object, List<?>> children;

	/** A selection over the tree below the root; the function gives an element's children. */
	@SuppressWarnings("unchecked")
	public UITreeSelectionBase(Object root, Function<Object, List<?>> children) {
		super(new JComboBox<TreePath>());
		this.root = root;
		this.children = children;
		JComboBox<TreePath> box = (JComboBox<TreePath>) asJComponent();
		DefaultComboBoxModel<TreePath> model = new DefaultComboBoxModel<>();
		collect(new ArrayList<>(List.of(root)), model);
		box.setModel(model);
		box.setRenderer(new javax.swing.DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean sel, boolean focus) {
				Object shown = value instanceof TreePath p ? "  ".repeat(Math.max(0, p.getPath().size() - 2)) + VisualUtil.text(p.getElement()) : "";
				return super.getListCellRendererComponent(list, shown, index, sel, focus);
			}
		});
		box.addActionListener(e -> chosenValue.set((TreePath) box.getSelectedItem()));
		chosenValue.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> model.setSelectedItem(b)));
	}

	private void collect(List<Object> path, DefaultComboBoxModel<TreePath> model) {
		Object last = path.get(path.size() - 1);
		for (Object child : children.apply(last)) {
			List<Object> p = new ArrayList<>(path);
			p.add(child);
			model.addElement(new TreePath(p));
			collect(p, model);
		}
	}

	public SyncProperty<TreePath> propChosenValue() {
		return chosenValue;
	}

	/** The path to the element; {@code null} when it isn't in the tree. */
	public TreePath toTreePath(Object element) {
		if (element == null) {
			return null;
		}
		return find(new ArrayList<>(List.of(root)), element);
	}

	private TreePath find(List<Object> path, Object element) {
		Object last = path.get(path.size() - 1);
		for (Object child : children.apply(last)) {
			List<Object> p = new ArrayList<>(path);
			p.add(child);
			if (Objects.equals(child, element)) {
				return new TreePath(p);
			}
			TreePath found = find(p, element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
