package ln.imdb.search;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.imdb.search.FullTextDatabase}: a full-text index of documents made of {@link LNField}s. */
public interface FullTextDatabase {

	/** Prepares the index for {@link #add}. */
	void openForWriting() throws IOException;

	/** Adds a document with its fields and the values it has for the facets. */
	void add(List<LNField> fields, Map<String, Data> facetValues) throws IOException;

	/** Ends writing; what was added becomes searchable. */
	void closeWriter() throws IOException;

	/**
	 * The documents matching the query in the default field, restricted to the given facet values, scored with
	 * {@code boost}.
	 */
	List<FullTextSearchResult> search(String queryString, String defaultField, Map<String, List<Data>> facetValues,
			boolean doHighlighting, int boost) throws IOException, SearchException;

	/** The part of {@code text} that best matches the query, with the matches marked. */
	String getHighlightedFragment(String queryString, String text, String defaultField) throws SearchException, IOException;
}
