package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.text.Name}: the name of something, a single line of text that is
 * not blank and holds no control characters (no line breaks, no tabs).
 */
public class Name extends NameData<Name> {

	private static final long serialVersionUID = 1L;

	public static final Name NIL = new Name(null);

	public static final AbstractDataType<Name> TYPE = new AbstractDataType<>(202, "Name", "Name", ParameterCategory.STRING,
			Name.class, () -> NIL, Name::valueOf);

	protected Name(String value) {
		super(value);
	}

	/** Whether the text is a valid name. */
	public static boolean isValid(CharSequence text) {
		if (text == null || text.toString().isBlank()) {
			return false;
		}
		return text.chars().noneMatch(Character::isISOControl);
	}

	/**
	 * The name with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not a valid name
	 */
	public static Name valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!isValid(s)) {
			throw new InvalidDataException("Ungültiger Name: '" + s + "'");
		}
		return new Name(s);
	}

	/** Like {@link #valueOf(CharSequence)}, for texts that may be {@code null}. */
	public static Name safeValueOf(CharSequence text) {
		return valueOf(text);
	}

	/**
	 * Like {@link #valueOf(CharSequence)}, for user input.
	 *
	 * @throws InvalidDataException if the text is not a valid name
	 */
	public static Name tryValueOf(CharSequence text) {
		return valueOf(text);
	}

	@Override
	public Name getGlobalName() {
		return this;
	}

	@Override
	public DataType<Name> getDataType() {
		return TYPE;
	}
}
