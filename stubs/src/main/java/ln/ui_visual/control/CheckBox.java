package ln.ui_visual.control;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.CheckBox}: a check box with a title, showing and editing a truth value. */
public class CheckBox extends Visual {
	private final Data title;
	private final SyncProperty<Bool> selected = new SyncProperty<>(Bool.FALSE);

	public CheckBox(Identifier identifier, Data title) {
		super(identifier);
		this.title = title;
	}

	public SyncProperty<Bool> propSelected() {
		return selected;
	}

	@Override
	protected JComponent createComponent() {
		JCheckBox box = new JCheckBox(VisualUtil.text(title));
		box.setSelected(selected.get() != null && selected.get().isTrue());
		box.addActionListener(e -> selected.set(Bool.valueOf(box.isSelected())));
		selected.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> box.setSelected(b != null && b.isTrue())));
		return box;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_CHECK_BOX;
	}
}
