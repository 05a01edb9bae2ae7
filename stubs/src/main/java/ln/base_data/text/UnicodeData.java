package ln.base_data.text;

import java.text.Collator;
import java.util.Locale;

import ln.base_data.Data;
import ln.base_data.SortableData;
import ln.base_data.locale.DataFormatContext;

/**
 * Stands in for the framework type {@code ln.base_data.text.UnicodeData}: the base of the text value types. The value is
 * a string ({@code null} for NIL); it is a {@link CharSequence} and sorts by the collation of a locale.
 *
 * @param <T> the value class
 */
public abstract class UnicodeData<T> extends Data<T> implements CharSequence, SortableData {

	private static final long serialVersionUID = 1L;

	protected final String value;

	protected UnicodeData(String value) {
		this.value = value;
	}

	@Override
	protected Object value() {
		return value;
	}

	/** The text, the empty string for NIL. */
	public String stringValue() {
		return value == null ? "" : value;
	}

	@Override
	public String encode() {
		return stringValue();
	}

	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf(value);
	}

	@Override
	public int length() {
		return stringValue().length();
	}

	@Override
	public char charAt(int index) {
		return stringValue().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return stringValue().subSequence(start, end);
	}

	@Override
	public int compareTo(SortableData other, DataFormatContext context) {
		String o = other instanceof UnicodeData ? ((UnicodeData<?>) other).value : null;
		if (value == null || o == null) {
			return Boolean.compare(value != null, o != null);
		}
		Locale locale = context != null ? context.getLocale() : Locale.GERMANY;
		return Collator.getInstance(locale).compare(value, o);
	}

	@Override
	public String toString() {
		return stringValue();
	}

	/** {@code null} and the empty sequence give {@code null} (NIL), anything else its string. */
	protected static String nilIfEmpty(CharSequence s) {
		return s == null || s.length() == 0 ? null : s.toString();
	}
}
