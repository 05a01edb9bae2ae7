package ln.ui_visual.image;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.image.ImageView}: shows an image: a Java image, image file data, or a symbol. */
public class ImageView extends Visual {
	private final SyncProperty<Object> imageData = new SyncProperty<>(null);

	public ImageView(Identifier identifier) {
		super(identifier);
	}

	public SyncProperty<Object> propImageData() {
		return imageData;
	}

	@Override
	protected JComponent createComponent() {
		JLabel label = new JLabel();
		show(label, imageData.get());
		imageData.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> show(label, b)));
		return label;
	}

	private static void show(JLabel label, Object value) {
		label.setIcon(null);
		label.setText(null);
		label.setToolTipText(null);
		if (value instanceof Image image) {
			label.setIcon(new ImageIcon(image));
		} else if (value instanceof Binary binary && !binary.isNIL()) {
			try {
				Image image = ImageIO.read(new ByteArrayInputStream(binary.getBytes()));
				if (image != null) {
					label.setIcon(new ImageIcon(image));
				}
			} catch (IOException e) {
				label.setToolTipText(e.getMessage());
			}
		} else if (value instanceof ln.base_data.other.Image symbolImage && !symbolImage.isNIL()) {
			label.setIcon(SymbolIcons.getIcon(symbolImage));
			label.setToolTipText(VisualUtil.text(symbolImage));
		}
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_IMAGE;
	}
}
