package ln.base_data.locale;

import java.util.function.Supplier;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code ln.base_data.locale.DisplayDataFormatContextManager}: turns values into the
 * strings shown in the user interface. The display context is German (the language of the user interface).
 */
public final class DisplayDataFormatContextManager {

	private static volatile DataFormatContext displayContext = DefaultDataFormatContext.DE;

	private DisplayDataFormatContextManager() {
	}

	/**
	 * The context to show values in, for the given base context: the base context itself (its locale decides number,
	 * date and language), or the display context where none is given.
	 */
	public static DataFormatContext getDisplayDataFormatContext(DataFormatContext base) {
		return base != null ? base : displayContext;
	}

	/** The display string of the value in the display context; the empty string for {@code null} and NIL. */
	public static String toDisplayString(Data data) {
		return toDisplayString(data, displayContext);
	}

	/** The display string of the value in the given context; the empty string for {@code null} and NIL. */
	public static String toDisplayString(Data data, DataFormatContext context) {
		if (data == null || data.isNIL()) {
			return "";
		}
		return data.format(context != null ? context : displayContext).stringValue();
	}

	/** The display string of the value the supplier gives. */
	public static String toDisplayString(Supplier<? extends Data> data) {
		return toDisplayString(data.get());
	}
}
