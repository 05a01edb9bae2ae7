package ln.mail;

/** Stands in for the framework type {@code ln.mail.DefaultMailRecipient}. */
public class DefaultMailRecipient implements MailRecipient {

	private final String email;
	private final byte recipientType;

	/** @param recipientType {@link MailRecipient#TO} (1), {@link MailRecipient#CC} (2) or {@link MailRecipient#BCC} (3) */
	public DefaultMailRecipient(String email, byte recipientType) {
		if (recipientType < TO || recipientType > BCC) {
			throw new IllegalArgumentException("unknown recipient type " + recipientType);
		}
		this.email = email;
		this.recipientType = recipientType;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public byte getRecipientType() {
		return recipientType;
	}

	@Override
	public String toString() {
		return email;
	}
}
