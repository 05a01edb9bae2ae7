package ln.ui_visual.pane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code ln.ui_visual.pane.HorizontalPane}: places visuals side by side. */
public class HorizontalPane extends Visual {
	private final JPanel panel = new JPanel(new GridBagLayout());
	private int count;

	public HorizontalPane(Identifier identifier) {
		super(identifier);
	}

	/** Adds the visual after the others; a growing one takes the space that is left. */
	public void add(Visual visual, boolean grow) {
		adopt(visual);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = count++;
		c.gridy = 0;
		c.weightx = grow ? 1 : 0;
		c.weighty = 1;
		c.fill = grow ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		panel.add(visual.getComponent(), c);
		panel.revalidate();
	}

	@Override
	protected JComponent createComponent() {
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE;
	}
}
