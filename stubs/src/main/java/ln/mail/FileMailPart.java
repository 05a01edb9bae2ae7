package ln.mail;

import java.io.File;
import java.io.IOException;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeUtility;

/** Stands in for the framework type {@code ln.mail.FileMailPart}: a file attached under a name. */
public class FileMailPart implements MailMessage.Part {

	private final File file;
	private final String fileName;

	public FileMailPart(File file, String fileName) {
		this.file = file;
		this.fileName = fileName;
	}

	@Override
	public MimeBodyPart toBodyPart() throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		try {
			part.attachFile(file);
			part.setFileName(MimeUtility.encodeText(fileName != null ? fileName : file.getName(), "UTF-8", null));
		} catch (IOException e) {
			throw new MessagingException("attachment can't be read: " + file, e);
		}
		return part;
	}
}
