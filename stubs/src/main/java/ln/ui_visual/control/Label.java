package ln.ui_visual.control;

import javax.swing.JComponent;
import javax.swing.JLabel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.Label}: a text, shown by a Swing label. */
public class Label extends Visual {
	private final SyncProperty<Data> text;

	public Label(Identifier identifier) {
		this(identifier, Text.NIL);
	}

	public Label(Identifier identifier, Data text) {
		super(identifier);
		this.text = new SyncProperty<>(text);
	}

	public ObjectProperty<Data> propText() {
		return text;
	}

	@Override
	protected JComponent createComponent() {
		JLabel label = new JLabel(VisualUtil.text(text.get()));
		text.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> label.setText(VisualUtil.text(b))));
		return label;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_LABEL;
	}
}
