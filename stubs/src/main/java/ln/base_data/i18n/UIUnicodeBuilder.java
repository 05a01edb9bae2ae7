package ln.base_data.i18n;

/** Stands in for the framework type {@code ln.base_data.i18n.UIUnicodeBuilder}. */
public class UIUnicodeBuilder {

	/** Stands in for the framework type {@code ln.base_data.i18n.UIUnicodeBuilder.TextPart}. */
	public static class TextPart {
	}
}
