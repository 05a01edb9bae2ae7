package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.LNFullTextSearchResult}. */
public class LNFullTextSearchResult {
}
