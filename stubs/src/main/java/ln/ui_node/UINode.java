package ln.ui_node;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;

import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code ln.ui_node.UINode}: a node of the UI: a Swing component with an identifier and style tags. */
public class UINode {
	/** Keeps the style tags of a node. */
	public static final class StyleOrganizer {
		private final Set<Identifier> tags = new LinkedHashSet<>();

		public void addTag(Identifier tag) {
			tags.add(tag);
		}

		public void removeTag(Identifier tag) {
			tags.remove(tag);
		}

		public Set<Identifier> getTags() {
			return Collections.unmodifiableSet(tags);
		}
	}

	private final JComponent component;
	private final StyleOrganizer styleOrganizer = new StyleOrganizer();
	private Identifier identifier = Identifier.NIL;

	public UINode(JComponent component) {
		this.component = component;
	}

	public JComponent asJComponent() {
		return component;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
		component.setName(identifier == null || identifier.isNIL() ? null : identifier.stringValue());
	}

	public StyleOrganizer getStyleOrganizer() {
		return styleOrganizer;
	}

	/** Shows the node: makes it visible and gives it the focus. */
	public void show() {
		component.setVisible(true);
		component.requestFocusInWindow();
	}
}
