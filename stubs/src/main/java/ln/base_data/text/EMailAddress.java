package ln.base_data.text;

import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.EMailAddress}: an e-mail address ({@code local@domain}). */
public class EMailAddress extends AbstractUnicode<EMailAddress> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[^@\\s]+@[^@\\s]+");

	public static final EMailAddress NIL = new EMailAddress(null);

	public static final DataType<EMailAddress> TYPE = new AbstractDataType<>(206, "EMailAddress", "E-Mail-Adresse", ParameterCategory.STRING,
			EMailAddress.class, () -> NIL, EMailAddress::valueOf);

	protected EMailAddress(String value) {
		super(value);
	}

	/**
	 * The value with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not an e-mail address
	 */
	public static EMailAddress valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Wert für E-Mail-Adresse: '" + s + "'");
		}
		return new EMailAddress(s);
	}

	@Override
	public DataType<EMailAddress> getDataType() {
		return TYPE;
	}
}
