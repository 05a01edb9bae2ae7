package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.Text}: a text of any length, single- or multi-line. */
public class Text extends TextData<Text> {

	private static final long serialVersionUID = 1L;

	public static final Text NIL = new Text(null);

	public static final AbstractDataType<Text> TYPE = new AbstractDataType<>(200, "Text", "Text", ParameterCategory.STRING, Text.class,
			() -> NIL, Text::new);

	protected Text(String value) {
		super(value);
	}

	/** The value with the given text; {@code null} and the empty text give NIL. */
	public static Text valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		return s == null ? NIL : new Text(s);
	}

	/** Like {@link #valueOf(CharSequence)}, for texts that may be {@code null}. */
	public static Text safeValueOf(CharSequence text) {
		return valueOf(text);
	}

	/** Like {@link #valueOf(CharSequence)}; a Text accepts every text. */
	public static Text tryValueOf(CharSequence text) {
		return valueOf(text);
	}

	@Override
	public DataType<Text> getDataType() {
		return TYPE;
	}
}
