package ln.base_util.queryprocessor;

/** Stands in for the framework type {@code ln.base_util.queryprocessor.QueryException}: a search text that is no valid query. */
public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryException(String message) {
		super(message);
	}
}
