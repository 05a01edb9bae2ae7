package ln.imdb.search;

/** Stands in for the framework type {@code ln.imdb.search.FullTextDatabase}. */
public interface FullTextDatabase {
}
