package ln.ui_style.stylesheet.rules;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.PathOperation}: how two element selectors of a path relate. */
public enum PathOperation {
	/** The first element is the direct parent of the second. */
	IS_PARENT,
	/** The first element contains the second at any depth. */
	IS_ANCESTOR
}
