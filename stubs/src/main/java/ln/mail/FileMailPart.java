package ln.mail;

/** Stands in for the framework type {@code ln.mail.FileMailPart}. */
public class FileMailPart {
}
