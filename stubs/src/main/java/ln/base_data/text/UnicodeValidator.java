package ln.base_data.text;

/** Stands in for the framework type {@code ln.base_data.text.UnicodeValidator}. */
public enum UnicodeValidator {
	IDENTIFIER;
}
