package ln.ui_visual.control.chooser;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.DateChooser}: a field that shows and edits a date. */
public class DateChooser extends Visual {
	private final SyncProperty<Data> value = new SyncProperty<>(null);
	private boolean updating;

	public DateChooser(Identifier identifier) {
		super(identifier);

	}

	public SyncProperty<Data> propData() {
		return value;
	}

	/** The type entered texts are read as: the given one, else that of the current value. */
	private DataType<?> type() {

		Data current = value.get();
		return current == null ? null : current.getDataType();
	}

	@Override
	protected JComponent createComponent() {
		JTextComponent field = new javax.swing.JTextField(10);
		field.setText(VisualUtil.text(value.get()));
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				edited(field);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				edited(field);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				edited(field);
			}
		});
		value.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> {
			if (!updating && !VisualUtil.text(b).equals(field.getText())) {
				field.setText(VisualUtil.text(b));
			}
		}));
		return field;
	}

	private void edited(JTextComponent field) {
		DataType<?> type = type();
		if (type == null) {
			return;
		}
		try {
			updating = true;
			value.set(VisualUtil.parse(type, field.getText()));
			field.setToolTipText(null);
		} catch (RuntimeException e) {
			// not a valid value (yet): the field keeps the text and shows why
			field.setToolTipText(e.getMessage());
		} finally {
			updating = false;
		}
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_DATE_PICKER;
	}
}
