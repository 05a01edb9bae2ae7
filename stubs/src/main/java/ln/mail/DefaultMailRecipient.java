package ln.mail;

/** Stands in for the framework type {@code ln.mail.DefaultMailRecipient}. */
public class DefaultMailRecipient {
}
