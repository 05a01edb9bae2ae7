package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.ElementSelector}: selects elements by a first selector and optionally a path of further selectors leading to the selected element. */
public final class ElementSelector {
	private final SingleElementSelector root;
	private final List<PathSelector> path = new ArrayList<>();

	public ElementSelector(SingleElementSelector selector) {
		this.root = selector;
	}

	public ElementSelector(SingleElementSelector root, Iterable<PathSelector> path) {
		this.root = root;
		path.forEach(this.path::add);
	}

	public SingleElementSelector getRoot() {
		return root;
	}

	public List<PathSelector> getPath() {
		return path;
	}

	/** The selector of the element the rule applies to: the last of the path, else the root. */
	public SingleElementSelector getTarget() {
		return path.isEmpty() ? root : path.get(path.size() - 1).getSelector();
	}
}
