package ln.ui_node;

import javax.swing.JLabel;

import ln.base_data.other.Image;
import ln.ui_visual.image.SymbolIcons;

/** Stands in for the framework type {@code ln.ui_node.UIImageView}: a UI node that shows an image. */
public class UIImageView extends UINode {
	private UIImageView(JLabel label) {
		super(label);
	}

	public static UIImageView create(Image image) {
		JLabel label = new JLabel(SymbolIcons.getIcon(image));
		return new UIImageView(label);
	}
}
