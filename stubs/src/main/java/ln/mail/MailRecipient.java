package ln.mail;

/** Stands in for the framework type {@code ln.mail.MailRecipient}: who gets a mail, and how (to, cc or bcc). */
public interface MailRecipient {

	byte TO = 1;
	byte CC = 2;
	byte BCC = 3;

	/** The mail address. */
	String getEmail();

	/** {@link #TO}, {@link #CC} or {@link #BCC}. */
	byte getRecipientType();
}
