package ln.mail;

/** Stands in for the framework type {@code ln.mail.TextMailPart}. */
public class TextMailPart {
}
