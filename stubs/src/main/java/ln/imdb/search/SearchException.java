package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.SearchException}: a search could not be made (for example a bad query). */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
