package ln.base_data;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ln.base_data.other.Symbol;

/** Stands in for the framework type {@code ln.base_data.IconService}: makes Swing icons from symbols. */
public class IconService {

	private static final IconService INSTANCE = new IconService();

	protected IconService() {
	}

	/** The icon service. */
	public static IconService get() {
		return INSTANCE;
	}

	/** The icon of the symbol; {@code null} for {@code null} and NIL (no icon). */
	public Icon createIcon(Symbol symbol) {
		if (symbol == null || symbol.isNIL()) {
			return null;
		}
		return new ImageIcon(symbol.getImage());
	}
}
