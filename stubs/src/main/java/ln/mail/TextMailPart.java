package ln.mail;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

/** Stands in for the framework type {@code ln.mail.TextMailPart}: plain text (UTF-8). */
public class TextMailPart implements MailMessage.Part {

	private final String text;

	public TextMailPart(String text) {
		this.text = text;
	}

	@Override
	public MimeBodyPart toBodyPart() throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text, "UTF-8");
		return part;
	}
}
