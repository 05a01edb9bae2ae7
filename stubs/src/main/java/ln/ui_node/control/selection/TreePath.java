package ln.ui_node.control.selection;

import java.util.List;

/** Stands in for the framework type {@code ln.ui_node.control.selection.TreePath}: the path from the root to an element of a tree selection. */
public final class TreePath {
	private final List<Object> path;

	public TreePath(List<?> path) {
		this.path = List.copyOf(path);
	}

	/** The element the path leads to. */
	public Object getElement() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	public List<Object> getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TreePath p && p.path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
