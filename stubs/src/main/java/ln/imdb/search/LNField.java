package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.LNField}. */
public class LNField {

	/** Stands in for the framework type {@code ln.imdb.search.LNField.Type}. */
	public enum Type {
		STRING;
	}
}
