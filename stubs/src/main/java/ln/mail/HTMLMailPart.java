package ln.mail;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

/** Stands in for the framework type {@code ln.mail.HTMLMailPart}: HTML text (UTF-8). */
public class HTMLMailPart implements MailMessage.Part {

	private final String html;

	public HTMLMailPart(String html) {
		this.html = html;
	}

	@Override
	public MimeBodyPart toBodyPart() throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(html, "UTF-8", "html");
		return part;
	}
}
