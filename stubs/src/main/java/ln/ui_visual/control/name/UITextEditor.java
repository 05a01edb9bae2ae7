package ln.ui_visual.control.name;

import javax.swing.JComponent;
import javax.swing.JTextField;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.name.UITextEditor}: edits a display text (the entered text is taken as its German text). */
public class UITextEditor extends Visual {
	private final SyncProperty<UIText> value = new SyncProperty<>(UIText.NIL);

	public UITextEditor(Identifier identifier) {
		super(identifier);
	}

	public SyncProperty<UIText> propValue() {
		return value;
	}

	@Override
	protected JComponent createComponent() {
		JTextField field = new JTextField(VisualUtil.text(value.get()), 20);
		field.addActionListener(e -> commit(field));
		field.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				commit(field);
			}
		});
		value.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> field.setText(VisualUtil.text(b))));
		return field;
	}

	private void commit(JTextField field) {
		if (!field.getText().equals(VisualUtil.text(value.get()))) {
			value.set(field.getText().isEmpty() ? UIText.NIL : UIText.DE(field.getText()));
		}
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_INPUT_FIELD;
	}
}
