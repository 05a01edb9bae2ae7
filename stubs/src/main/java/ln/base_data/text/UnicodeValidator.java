package ln.base_data.text;

/** Stands in for the framework type {@code ln.base_data.text.UnicodeValidator}: validity rules for texts. */
public enum UnicodeValidator {
	/** The rule of {@link Identifier}. */
	IDENTIFIER;

	/** Whether the text follows this rule; {@code null} does not. */
	public boolean isValid(CharSequence text) {
		return Identifier.isValid(text);
	}
}
