package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;

/** Stands in for the framework type {@code ln.base_data.text.Password}: a secret text, shown masked. */
public class Password extends TextData<Password> {

	private static final long serialVersionUID = 1L;

	public static final Password NIL = new Password(null);

	public static final DataType<Password> TYPE = new AbstractDataType<>(205, "Password", "Passwort",
			ParameterCategory.STRING, Password.class, () -> NIL, Password::valueOf);

	protected Password(String value) {
		super(value);
	}

	/** The password with the given text; {@code null} and the empty text give NIL. */
	public static Password valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		return s == null ? NIL : new Password(s);
	}

	/** Shows one '*' per character, never the password. */
	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf("*".repeat(length()));
	}

	@Override
	public DataType<Password> getDataType() {
		return TYPE;
	}
}
