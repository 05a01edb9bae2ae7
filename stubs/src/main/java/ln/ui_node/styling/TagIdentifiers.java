package ln.ui_node.styling;

/** Stands in for the framework type {@code ln.ui_node.styling.TagIdentifiers}. */
public enum TagIdentifiers {
	TAG_INNER;
}
