package ln.ui_visual.pane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.pane.SplitPane}: shows its children side by side with dividers the user can move. */
public class SplitPane extends Visual {
	private final W_ObservableList<Visual> children = W_ObservableList.of();
	private final JPanel panel = new JPanel(new BorderLayout());

	public SplitPane(Identifier identifier) {
		super(identifier);
		children.addChangeListener((list, change, from, to, oldItem, newItem) -> VisualUtil.onEDT(this::rebuild));
	}

	public W_ObservableList<Visual> propChildren() {
		return children;
	}

	private void rebuild() {
		panel.removeAll();
		JComponent result = null;
		for (Visual child : children) {
			adopt(child);
			result = result == null ? child.getComponent() : new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, result, child.getComponent());
		}
		if (result != null) {
			panel.add(result, BorderLayout.CENTER);
		}
		panel.revalidate();
		panel.repaint();
	}

	@Override
	protected JComponent createComponent() {
		rebuild();
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_SPLIT_PANE;
	}
}
