package ln.base_data.locale;

/** Stands in for the framework type {@code ln.base_data.locale.DefaultDataFormatContext}. */
public enum DefaultDataFormatContext {
	DE;
}
