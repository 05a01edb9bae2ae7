package ln.base_data;

/** Stands in for the framework type {@code ln.base_data.ParameterCategory}. */
public enum ParameterCategory {
	CONNECTION, FIELD_CATEGORIES, NONE, NUMBER, OTHER, SELECTABLE_CATEGORIES, STRING, TIME;
}
