package ln.base_data.text;

/**
 * Stands in for the framework type {@code ln.base_data.text.TextData}: free texts (Text, VarChar, TextBlock ...).
 *
 * @param <T> the value class
 */
public abstract class TextData<T> extends AbstractUnicode<T> {

	private static final long serialVersionUID = 1L;

	protected TextData(String value) {
		super(value);
	}
}
