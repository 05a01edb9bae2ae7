package ln.ui_visual.theater;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.theater.Theater}: a stage in the middle with visuals (usually stage bars) on its four sides. */
public class Theater extends Visual {
	private final SyncProperty<Stage> stage = new SyncProperty<>(null);
	private final SyncProperty<Visual> top = new SyncProperty<>(null);
	private final SyncProperty<Visual> bottom = new SyncProperty<>(null);
	private final SyncProperty<Visual> left = new SyncProperty<>(null);
	private final SyncProperty<Visual> right = new SyncProperty<>(null);

	public Theater(Identifier identifier) {
		super(identifier);
	}

	public ObjectProperty<Stage> propStage() {
		return stage;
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

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		place(panel, stage, BorderLayout.CENTER);
		place(panel, top, BorderLayout.NORTH);
		place(panel, bottom, BorderLayout.SOUTH);
		place(panel, left, BorderLayout.WEST);
		place(panel, right, BorderLayout.EAST);
		return panel;
	}

	private <V extends Visual> void place(JPanel panel, SyncProperty<V> prop, String where) {
		Runnable show = () -> {
			java.awt.Component old = ((BorderLayout) panel.getLayout()).getLayoutComponent(where);
			if (old != null) {
				panel.remove(old);
			}
			if (prop.get() != null) {
				adopt(prop.get());
				panel.add(prop.get().getComponent(), where);
			}
			panel.revalidate();
			panel.repaint();
		};
		show.run();
		prop.addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_THEATER;
	}
}
