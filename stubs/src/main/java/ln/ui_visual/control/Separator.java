package ln.ui_visual.control;

import javax.swing.JComponent;
import javax.swing.JSeparator;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code ln.ui_visual.control.Separator}: a separating line. */
public class Separator extends Visual {
	public Separator(Identifier identifier) {
		super(identifier);
	}

	@Override
	protected JComponent createComponent() {
		return new JSeparator();
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_SEPARATOR;
	}
}
