package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.text.Identifier}: a name usable in program code. It starts with a
 * letter or an underscore, and holds only letters, digits and underscores.
 */
public class Identifier extends AbstractUnicode<Identifier> {

	private static final long serialVersionUID = 1L;

	public static final Identifier NIL = new Identifier(null);

	public static final AbstractDataType<Identifier> TYPE = new AbstractDataType<>(203, "Identifier", "Bezeichner",
			ParameterCategory.STRING, Identifier.class, () -> NIL, Identifier::valueOf) {
		/** A UUID (used to name rules and components after their element) becomes "_" plus its text, '-' as '_'. */
		@Override
		protected Identifier convertOther(ln.base_data.Data data) {
			return data instanceof ln.base_data.other.UUID ? valueOf("_" + data.encode().replace('-', '_')) : super.convertOther(data);
		}
	};

	protected Identifier(String value) {
		super(value);
	}

	/** Whether the text is a valid identifier. */
	public static boolean isValid(CharSequence text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		char first = text.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		for (int i = 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/**
	 * The identifier with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not a valid identifier
	 */
	public static Identifier valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!isValid(s)) {
			throw new InvalidDataException("Ungültiger Bezeichner: '" + s + "'");
		}
		return new Identifier(s);
	}

	/**
	 * Like {@link #valueOf(CharSequence)}, for user input.
	 *
	 * @throws InvalidDataException if the text is not a valid identifier
	 */
	public static Identifier tryValueOf(CharSequence text) {
		return valueOf(text);
	}

	@Override
	public DataType<Identifier> getDataType() {
		return TYPE;
	}
}
