package ln.base_data;

import ln.base_data.locale.DataFormatContext;

/**
 * Stands in for the framework type {@code ln.base_data.SortableData}: values that sort by the rules of a locale (texts).
 */
public interface SortableData {

	/** Compares with another value by the collation of the context's locale. */
	int compareTo(SortableData other, DataFormatContext context);
}
