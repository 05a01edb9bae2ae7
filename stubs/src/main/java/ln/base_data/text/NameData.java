package ln.base_data.text;

/**
 * Stands in for the framework type {@code ln.base_data.text.NameData}: values that name something (a {@link Name}, a
 * name with attributes).
 *
 * @param <T> the value class
 */
public abstract class NameData<T> extends TextData<T> {

	private static final long serialVersionUID = 1L;

	protected NameData(String value) {
		super(value);
	}

	/** The language-independent name. */
	public Name getGlobalName() {
		return Name.safeValueOf(value);
	}
}
