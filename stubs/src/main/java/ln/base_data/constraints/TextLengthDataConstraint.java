package ln.base_data.constraints;

import ln.base_data.Data;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.TextLengthDataConstraint}: texts of at most a given
 * length; longer texts are cut.
 *
 * @param <T> the text class
 */
public class TextLengthDataConstraint<T> extends DataConstraint<T> {

	private static final long serialVersionUID = 1L;

	private final int length;

	public TextLengthDataConstraint(int length) {
		this.length = length;
	}

	/** The greatest length. */
	public int getLength() {
		return length;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T accept(T value) {
		if (!(value instanceof UnicodeData) || ((Data<?>) value).isNIL()) {
			return value;
		}
		UnicodeData<?> text = (UnicodeData<?>) value;
		String s = adjust(text.stringValue());
		return s.equals(text.stringValue()) ? value : (T) text.getDataType().decode(s);
	}

	/** The text made to fit. */
	protected String adjust(String s) {
		return s.length() > length ? s.substring(0, length) : s;
	}

	@Override
	protected Object[] parameters() {
		return new Object[] { length };
	}
}
