package ln.ui_visual;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.DataType;

/** Text conversions shared by the controls of the toolkit stand-ins. */
public final class VisualUtil {
	private VisualUtil() {
	}

	/** The text a control shows for a value: empty for none. */
	public static String text(Object value) {
		if (value == null || value instanceof Data<?> d && d.isNIL()) {
			return "";
		}
		return value.toString();
	}

	/** The value of the given type for an entered text; its NIL for an empty text. */
	public static Data parse(DataType<?> type, String text) {
		if (type == null) {
			return null;
		}
		return text == null || text.isEmpty() ? type.NIL() : type.decode(text);
	}

	/** Runs on the Swing event thread. */
	public static void onEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
