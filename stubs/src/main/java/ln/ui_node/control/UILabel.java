package ln.ui_node.control;

import javax.swing.JLabel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_node.UINode;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_node.control.UILabel}: a UI node that shows a text and optionally a graphic. */
public class UILabel extends UINode {
	private final SyncProperty<Data> text = new SyncProperty<>(Text.NIL);
	private final SyncProperty<UINode> graphic = new SyncProperty<>(null);

	private UILabel(JLabel label) {
		super(label);
		text.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> label.setText(VisualUtil.text(b))));
		graphic.addChangeListener((o, a, b) -> VisualUtil.onEDT(() ->
				label.setIcon(b != null && b.asJComponent() instanceof JLabel l ? l.getIcon() : null)));
	}

	public static UILabel create() {
		return new UILabel(new JLabel());
	}

	public ObjectProperty<Data> propText() {
		return text;
	}

	public ObjectProperty<UINode> propGraphic() {
		return graphic;
	}
}
