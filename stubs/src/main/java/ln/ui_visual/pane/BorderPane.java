package ln.ui_visual.pane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.pane.BorderPane}: places visuals at the top, bottom, left, right and in the center. */
public class BorderPane extends Visual {
	private final SyncProperty<Visual> top = new SyncProperty<>(null);
	private final SyncProperty<Visual> bottom = new SyncProperty<>(null);
	private final SyncProperty<Visual> left = new SyncProperty<>(null);
	private final SyncProperty<Visual> right = new SyncProperty<>(null);
	private final SyncProperty<Visual> center = new SyncProperty<>(null);

	public BorderPane(Identifier identifier) {
		super(identifier);
	}

	public ObjectProperty<Visual> propTop() {
		return top;
	}

	public ObjectProperty<Visual> propBottom() {
		return bottom;
	}

	public ObjectProperty<Visual> propLeft() {
		return left;
	}

	public ObjectProperty<Visual> propRight() {
		return right;
	}

	public ObjectProperty<Visual> propCenter() {
		return center;
	}

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		place(panel, top, BorderLayout.NORTH);
		place(panel, bottom, BorderLayout.SOUTH);
		place(panel, left, BorderLayout.WEST);
		place(panel, right, BorderLayout.EAST);
		place(panel, center, BorderLayout.CENTER);
		return panel;
	}

	private void place(JPanel panel, SyncProperty<Visual> prop, String where) {
		Runnable show = () -> {
			java.awt.Component old = ((BorderLayout) panel.getLayout()).getLayoutComponent(where);
			if (old != null) {
				panel.remove(old);
			}
			Visual v = prop.get();
			if (v != null) {
				adopt(v);
				panel.add(v.getComponent(), where);
			}
			panel.revalidate();
			panel.repaint();
		};
		show.run();
		prop.addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_BORDER_PANE;
	}
}
