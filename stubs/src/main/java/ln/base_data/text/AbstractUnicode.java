package ln.base_data.text;

/**
 * Stands in for the framework type {@code ln.base_data.text.AbstractUnicode}: a text value type with its own validity
 * rule.
 *
 * @param <T> the value class
 */
public abstract class AbstractUnicode<T> extends UnicodeData<T> {

	private static final long serialVersionUID = 1L;

	protected AbstractUnicode(String value) {
		super(value);
	}
}
