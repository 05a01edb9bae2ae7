package ln.base_data.text;

import ln.base_data.constraints.TextLengthDataConstrainable;

/**
 * Stands in for the framework type {@code ln.base_data.text.TextData}: free texts (Text, VarChar, TextBlock ...).
 *
 * @param <T> the value class
 */
public abstract class TextData<T> extends AbstractUnicode<T> implements TextLengthDataConstrainable {

	private static final long serialVersionUID = 1L;

	protected TextData(String value) {
		super(value);
	}
}
