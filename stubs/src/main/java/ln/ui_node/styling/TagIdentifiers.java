package ln.ui_node.styling;

import java.util.List;

import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code ln.ui_node.styling.TagIdentifiers}: the identifiers of the predefined style tags. */
public final class TagIdentifiers {
	/** Marks a node inside another control (for example the content of a grid cell). */
	public static final Identifier TAG_INNER = Identifier.valueOf("inner");
	public static final Identifier TAG_HEADLINE = Identifier.valueOf("headline");
	public static final Identifier TAG_HIGHLIGHT = Identifier.valueOf("highlight");

	public static final List<Identifier> ALL = List.of(TAG_INNER, TAG_HEADLINE, TAG_HIGHLIGHT);

	private TagIdentifiers() {
	}
}
