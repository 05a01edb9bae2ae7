package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.SearchException}. */
public class SearchException extends java.lang.RuntimeException {
}
