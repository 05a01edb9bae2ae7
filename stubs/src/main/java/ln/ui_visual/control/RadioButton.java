package ln.ui_visual.control;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.RadioButton}: a radio button that stands for a value: selected while its chosen value is that value. */
public class RadioButton extends Visual {
	private final Data title;
	private final Object meaning;
	private final SyncProperty<Object> chosenValue = new SyncProperty<>(null);

	public RadioButton(Identifier identifier, Data title, Object meaning) {
		super(identifier);
		this.title = title;
		this.meaning = meaning;
	}

	/** The value chosen in the radio button's group; choosing the button sets it to the button's value. */
	public SyncProperty<Object> propChosenValue() {
		return chosenValue;
	}

	public Object getMeaning() {
		return meaning;
	}

	@Override
	protected JComponent createComponent() {
		JRadioButton button = new JRadioButton(VisualUtil.text(title));
		button.setSelected(java.util.Objects.equals(chosenValue.get(), meaning));
		button.addActionListener(e -> {
			if (button.isSelected()) {
				chosenValue.set(meaning);
			}
		});
		chosenValue.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> button.setSelected(java.util.Objects.equals(b, meaning))));
		return button;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON;
	}
}
