package ln.imdb.string;

/** Stands in for the framework type {@code ln.imdb.string.ModelKey}. */
public class ModelKey {
}
