package ln.ui_visual.pane;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.pane.TabPane}: shows each visual on a tab of its own, titled with its label. */
public class TabPane extends Visual {
	private final JTabbedPane tabs = new JTabbedPane();

	public TabPane(Identifier identifier) {
		super(identifier);
	}

	public void add(Visual visual) {
		adopt(visual);
		String title = visual instanceof Scene scene ? VisualUtil.text(scene.propLabel().get()) : VisualUtil.text(visual.getIdentifier());
		tabs.addTab(title, visual.getComponent());
	}

	@Override
	protected JComponent createComponent() {
		return tabs;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_TAB_PANE;
	}
}
