package ln.imdb.search;

import org.apache.lucene.document.Document;

/** Stands in for the framework type {@code ln.imdb.search.LNFullTextSearchResult}: a Lucene document found, with its score. */
public class LNFullTextSearchResult implements FullTextSearchResult {

	private final Document document;
	private final float score;
	private final boolean highlighted;
	private final String defaultField;

	/**
	 * @param document     the document found
	 * @param score        how well it matches
	 * @param highlighted  whether its default field holds highlighted text
	 * @param defaultField the field that was searched
	 */
	public LNFullTextSearchResult(Document document, float score, boolean highlighted, String defaultField) {
		this.document = document;
		this.score = score;
		this.highlighted = highlighted;
		this.defaultField = defaultField;
	}

	@Override
	public String getFieldValue(String fieldName) {
		return document.get(fieldName);
	}

	public float getScore() {
		return score;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public String getDefaultField() {
		return defaultField;
	}
}
