package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.constraints.UnicodeConstrainable;

/** Stands in for the framework type {@code ln.base_data.text.VarChar}: a text as held in a database VARCHAR column; its length limit comes from a {@link ln.base_data.constraints.VarCharDataConstraint}. */
public class VarChar extends TextData<VarChar> implements UnicodeConstrainable {

	private static final long serialVersionUID = 1L;

	public static final VarChar NIL = new VarChar(null);

	public static final AbstractDataType<VarChar> TYPE = new AbstractDataType<>(201, "VarChar", "Text (variable Länge)", ParameterCategory.STRING, VarChar.class,
			() -> NIL, VarChar::new);

	protected VarChar(String value) {
		super(value);
	}

	/** The value with the given text; {@code null} and the empty text give NIL. */
	public static VarChar valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		return s == null ? NIL : new VarChar(s);
	}

	/** Like {@link #valueOf(CharSequence)}, for texts that may be {@code null}. */
	public static VarChar safeValueOf(CharSequence text) {
		return valueOf(text);
	}

	/** Like {@link #valueOf(CharSequence)}; a VarChar accepts every text. */
	public static VarChar tryValueOf(CharSequence text) {
		return valueOf(text);
	}

	@Override
	public DataType<VarChar> getDataType() {
		return TYPE;
	}
}
