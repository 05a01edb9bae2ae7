package ln.mail;

/** Stands in for the framework type {@code ln.mail.MailMessage}. */
public class MailMessage {
}
