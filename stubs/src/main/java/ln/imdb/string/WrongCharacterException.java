package ln.imdb.string;

/** Stands in for the framework type {@code ln.imdb.string.WrongCharacterException}. */
public class WrongCharacterException extends java.lang.RuntimeException {
}
