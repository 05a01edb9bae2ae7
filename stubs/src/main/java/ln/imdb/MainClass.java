package ln.imdb;

/** Stands in for the framework type {@code ln.imdb.MainClass}. */
public interface MainClass {
}
