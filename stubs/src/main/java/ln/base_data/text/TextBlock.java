package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.TextBlock}: a multi-line text. */
public class TextBlock extends TextData<TextBlock> {

	private static final long serialVersionUID = 1L;

	public static final TextBlock NIL = new TextBlock(null);

	public static final DataType<TextBlock> TYPE = new AbstractDataType<>(204, "TextBlock", "Textblock", ParameterCategory.STRING, TextBlock.class,
			() -> NIL, TextBlock::new);

	protected TextBlock(String value) {
		super(value);
	}

	/** The value with the given text; {@code null} and the empty text give NIL. */
	public static TextBlock valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		return s == null ? NIL : new TextBlock(s);
	}

	/** The block of the given lines, in order, one text a line; a NIL text is an empty line. */
	public static TextBlock valueOf(Text[] lines) {
		StringBuilder block = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				block.append('\n');
			}
			if (lines[i] != null && !lines[i].isNIL()) {
				block.append(lines[i].stringValue());
			}
		}
		return valueOf(block);
	}

	/** Like {@link #valueOf(CharSequence)}, for texts that may be {@code null}. */
	public static TextBlock safeValueOf(CharSequence text) {
		return valueOf(text);
	}

	/** Like {@link #valueOf(CharSequence)}; a TextBlock accepts every text. */
	public static TextBlock tryValueOf(CharSequence text) {
		return valueOf(text);
	}

	@Override
	public DataType<TextBlock> getDataType() {
		return TYPE;
	}
}
