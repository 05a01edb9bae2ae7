package ln.ui_style.stylesheet.rules;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.PathSelector}: a step of a selector path: an element selector and how it relates to the step before. */
public final class PathSelector {
	private final PathOperation pathOperation;
	private final SingleElementSelector selector;

	public PathSelector(PathOperation pathOperation, SingleElementSelector selector) {
		this.pathOperation = pathOperation;
		this.selector = selector;
	}

	public PathOperation getPathOperation() {
		return pathOperation;
	}

	public SingleElementSelector getSelector() {
		return selector;
	}
}
