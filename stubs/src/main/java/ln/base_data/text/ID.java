package ln.base_data.text;

import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.ID}: a key text without white space. */
public class ID extends AbstractUnicode<ID> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("\\S+");

	public static final ID NIL = new ID(null);

	public static final DataType<ID> TYPE = new AbstractDataType<>(210, "ID", "ID", ParameterCategory.STRING,
			ID.class, () -> NIL, ID::valueOf);

	protected ID(String value) {
		super(value);
	}

	/**
	 * The value with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not an ID
	 */
	public static ID valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Wert für ID: '" + s + "'");
		}
		return new ID(s);
	}

	@Override
	public DataType<ID> getDataType() {
		return TYPE;
	}
}
