package ln.mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Stands in for the framework type {@code ln.mail.MailMessage}: a mail with subject, recipients and parts (text, HTML,
 * attached files); {@link #toMimeMessage} makes the Jakarta Mail message that is sent.
 */
public class MailMessage {

	/** A part of a mail. */
	public interface Part {
		MimeBodyPart toBodyPart() throws MessagingException;
	}

	private final String subject;
	private final List<MailRecipient> recipients = new ArrayList<>();
	private final List<Part> parts = new ArrayList<>();

	public MailMessage(String subject) {
		this.subject = subject;
	}

	public void addRecipients(List<? extends MailRecipient> newRecipients) {
		recipients.addAll(newRecipients);
	}

	public List<MailRecipient> getRecipients() {
		return Collections.unmodifiableList(recipients);
	}

	public void addMailPart(Part part) {
		parts.add(part);
	}

	public String getSubject() {
		return subject;
	}

	/** The message to send from {@code sender} in {@code session}: subject (UTF-8), recipients, and the parts as multipart/mixed. */
	public MimeMessage toMimeMessage(Session session, InternetAddress sender) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(sender);
		for (MailRecipient recipient : recipients) {
			Message.RecipientType type = recipient.getRecipientType() == MailRecipient.CC ? Message.RecipientType.CC
					: recipient.getRecipientType() == MailRecipient.BCC ? Message.RecipientType.BCC : Message.RecipientType.TO;
			message.addRecipient(type, new InternetAddress(recipient.getEmail(), true));
		}
		message.setSubject(subject, "UTF-8");
		MimeMultipart multipart = new MimeMultipart();
		for (Part part : parts) {
			multipart.addBodyPart(part.toBodyPart());
		}
		message.setContent(multipart);
		message.saveChanges();
		return message;
	}
}
