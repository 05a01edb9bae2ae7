package ln.ui_visual.control;

import ln.base_data.Data;
import ln.base_data.other.Image;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.ui_visual.image.ImageView;

/** Stands in for the framework type {@code ln.ui_visual.control.ControlFactory}: makes the simple controls. */
public final class ControlFactory {
	private ControlFactory() {
	}

	/** A label with a caption text. */
	public static Label createCaption(Identifier identifier, Data text) {
		return new Label(identifier, text);
	}

	/** An image view that shows the symbol. */
	public static ImageView createImage(Symbol symbol) {
		ImageView view = new ImageView(Identifier.NIL);
		view.propImageData().set(Image.valueOf(symbol));
		return view;
	}
}
