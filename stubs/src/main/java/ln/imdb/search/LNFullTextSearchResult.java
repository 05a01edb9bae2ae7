package ln.imdb.search;

import org.apache.lucene.document.Document;

/** Stands in for the framework type {@code ln.imdb.search.LNFullTextSearchResult}: a Lucene document found. */
public class LNFullTextSearchResult implements FullTextSearchResult {

	private final Document document;

	/**
	 * @param document     the document found
	 * @param score        how well it matches (not kept)
	 * @param highlighted  whether its default field holds highlighted text (not kept)
	 * @param defaultField the field that was searched (not kept)
	 */
	public LNFullTextSearchResult(Document document, float score, boolean highlighted, String defaultField) {
		this.document = document;
	}

	@Override
	public String getFieldValue(String fieldName) {
		return document.get(fieldName);
	}
}
