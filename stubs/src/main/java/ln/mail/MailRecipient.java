package ln.mail;

/** Stands in for the framework type {@code ln.mail.MailRecipient}. */
public class MailRecipient {
}
