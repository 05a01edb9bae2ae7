package ln.mail;

/** Stands in for the framework type {@code ln.mail.HTMLMailPart}. */
public class HTMLMailPart {
}
