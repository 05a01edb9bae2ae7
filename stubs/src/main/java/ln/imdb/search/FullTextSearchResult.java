package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.FullTextSearchResult}: a document found in the full-text index. */
public interface FullTextSearchResult {

	/** The stored value of the field, or null. */
	String getFieldValue(String fieldName);
}
