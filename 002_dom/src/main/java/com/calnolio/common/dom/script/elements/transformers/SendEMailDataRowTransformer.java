/*
 * Turns each input row into a MailMessage whose subject, sender, recipients, body and attachments
 * come from columns named by the SendEMailTransformerElement, then passes the row through to
 * output unchanged. Messages are only collected during transform, grouped by sender address;
 * nothing is sent until flush. flush opens the configured SMTP connection through the
 * ScriptExecutionContext, hands all groups to a MassMailService and waits for each send future in
 * turn, converting connection and send failures into ScriptExecutionException. init must run
 * first, since both flush and addContent use the stored context.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.connections.mail.SMTPConnection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.mail.MassMailService;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Binary;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.base_util.StringUtil;
import ln.mail.DefaultMailRecipient;
import ln.mail.FileMailPart;
import ln.mail.HTMLMailPart;
import ln.mail.MailMessage;
import ln.mail.MailRecipient;
import ln.mail.TextMailPart;
import ln.source.api.ScriptExecutionException;

public class SendEMailDataRowTransformer extends DataRowTransformer {

	/**
	 * Supplies the column names, the CC/BCC/content/attachment flags and the connection element.
	 */
	private final SendEMailTransformerElement element;
	/**
	 * Set in init; used for placeholder replacement in addContent and for opening and closing the
	 * connection in flush.
	 */
	ScriptExecutionContext context;

	/**
	 * Sender address to its messages, kept in the order transform produced them.
	 */
	private Map<String, List<MailMessage>> messagesByGroup = new HashMap<>();

	SendEMailDataRowTransformer(ProcessLogger logger, SendEMailTransformerElement element) {
		super(logger);
		this.element = element;
	}

	@Override
	public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
		this.context = scriptExecutionContext;
	}

	@Override
	public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {

		// The output row is written unchanged for every row whose mail builds without error;
		// sending happens only at flush.
		output.load(input);
		String subject = input.getString(element.getSubject());
		MailMessage mail = new MailMessage(subject);
		// The sender is validated before recipients or content, so an invalid sender fails the row
		// first.
		String from = checkSenderAddress(input.getString(element.getSender()));
		addRecipients(input, mail);
		addContent(input, mail);

		// The first message for a sender creates its list; later ones append to it.
		if (!messagesByGroup.containsKey(from)) {
			List<MailMessage> mailsInGroup = new ArrayList<>();
			mailsInGroup.add(mail);
			messagesByGroup.put(from, mailsInGroup);
		} else {
			messagesByGroup.get(from).add(mail);
		}

		output.write();
	}

	@Override
	public void flush(OutputDataRow output) throws ScriptExecutionException {

		// use the class loader of this transformer as context class loader while sending
		ClassLoader c = getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(c);

		// Declared outside the try so the send-error message can name the last sender and
		// recipients reached; both are still null if the failure comes before the loop.
		String sender = null;
		String receiver = null;
		// Try-with-resources closes the service first and then the connection.
		try (SMTPConnection con = (SMTPConnection) context.openConnection(this, element.getConnectionElement().getElementID());
				MassMailService service = new MassMailService(con, false)) {

			// The loop below pairs futures with messages purely by position while walking the same
			// map, so it relies on one future per message in that same order.
			List<Future<Void>> futureList = service.createMassMailCompletionService(messagesByGroup);

			int futureIndex = 0;
			for (Map.Entry<String, List<MailMessage>> entry : messagesByGroup.entrySet()) {
				sender = entry.getKey();
				for (MailMessage msg : entry.getValue()) {
					receiver = msg.getRecipients().stream().map(MailRecipient::getEmail).collect(Collectors.toList()).toString();
					// Blocks until this send finishes; a failed send surfaces as
					// ExecutionException and ends the loop, leaving later futures unawaited here.
					futureList.get(futureIndex++).get();
				}
			}
			service.finishMassMailSending();
			// Reached only when every future completed normally.
			context.closeConnection(this, element.getConnectionElement().getElementID());
			
		} catch (IOException | UserAbortedException e) {
			// Covers opening and closing failures as well as a user abort.
			throw new ScriptExecutionException(UITextBlock.textDE("Die Verbindung konnte nicht hergestellt werden: '%1'").param("%1", LNException.getMessageDataFrom(e)).build(), e);

		} catch (InterruptedException | ExecutionException e) {
			throw new ScriptExecutionException(UITextBlock.textDE("Die E-Mail von '%1' an '%2' konnte nicht gesendet werden: '%3'")
					.param("%1", Text.safeValueOf(sender)).param("%2", Text.safeValueOf(receiver)).param("%3", LNException.getMessageDataFrom(e)).build(), e);

		} finally {
			Thread.currentThread().setContextClassLoader(c);
		}
	}

	@Override
	public void cleanup(Throwable error) throws Exception {
	}

	private String checkSenderAddress(String from) throws ScriptExecutionException {
		try {
			// The decoded value is discarded; the call only serves as validation and the original
			// string is returned.
			EMailAddress.TYPE.decode(from);
		} catch (DecodingException e) {
			throw new ScriptExecutionException(UIText.DE("Der angegebene Absender ist keine g\u00fcltige E-Mail-Adresse."), e);
		}
		return from;
	}

	// recipient types: 1 = recipient, 2 = CC, 3 = BCC
	private void addRecipients(InputDataRow input, MailMessage mail) throws ScriptExecutionException {
		// The To list is always required; CC and BCC are parsed, and then must also be non-empty,
		// only when their flags are set.
		mail.addRecipients(parseRecipients(input.getString(element.getRecipients()), (byte) 1));
		if (element.hasCC()) {
			mail.addRecipients(parseRecipients(input.getString(element.getCcRecipients()), (byte) 2));
		}
		if (element.hasBCC()) {
			mail.addRecipients(parseRecipients(input.getString(element.getBccRecipients()), (byte) 3));
		}
	}

	private List<DefaultMailRecipient> parseRecipients(String tmpRecipients, byte recipientType) throws ScriptExecutionException {
		// The helper always throws; its return type only lets it appear in a return statement.
		if (StringUtil.isEmpty(tmpRecipients)) {
			return emptyRecipientError(recipientType);
		}
		String[] recipients = tmpRecipients.split(";");

		List<DefaultMailRecipient> retval = new ArrayList<>();
		for (String tmpRec : recipients) {
			try {
				EMailAddress.TYPE.decode(tmpRec);
			} catch (DecodingException e) {
				// The first invalid address aborts the whole row.
				return invalidRecipientError(recipientType, tmpRec);
			}
			retval.add(new DefaultMailRecipient(tmpRec, recipientType));
		}

		return retval;
	}

	private List<DefaultMailRecipient> invalidRecipientError(byte recipientType, String tmpRec) throws ScriptExecutionException {
		// Type 1 and any unlisted value fall through to the plain recipient message.
		switch (recipientType) {
		case 2:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene CC-Empf\u00e4nger '%1' ist keine g\u00fcltige E-Mail-Adresse.").param("%1", Text.safeValueOf(tmpRec)).build());
		case 3:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene BCC-Empf\u00e4nger '%1' ist keine g\u00fcltige E-Mail-Adresse.").param("%1", Text.safeValueOf(tmpRec)).build());
		default:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene Empf\u00e4nger '%1' ist keine g\u00fcltige E-Mail-Adresse.").param("%1", Text.safeValueOf(tmpRec)).build());
		}
	}

	private List<DefaultMailRecipient> emptyRecipientError(byte recipientType) throws ScriptExecutionException {
		switch (recipientType) {
		case 2:
			throw new ScriptExecutionException(UIText.DE("Die CC-Empf\u00e4nger-E-Mail-Adresse ist leer."));
		case 3:
			throw new ScriptExecutionException(UIText.DE("Die BCC-Empf\u00e4nger-E-Mail-Adresse ist leer."));
		default:
			throw new ScriptExecutionException(UIText.DE("Die Empf\u00e4nger-E-Mail-Adresse ist leer."));
		}
	}

	private void addContent(InputDataRow input, MailMessage mail) throws ScriptExecutionException {
		// HTML and plain parts may both be added; with neither configured, an empty text part is
		// added so the message still has a body.
		if (element.hasHTMLContent()) {
			// The column text passes through element.replace with the script context before it
			// becomes the part.
			String htmlContent = element.replace(input.getString(element.getHtmlContent()), this.context);
			mail.addMailPart(new HTMLMailPart(htmlContent));
		}
		if (element.hasUnformattedContent()) {
			String plainContent = element.replace(input.getString(element.getUnformattedContent()), this.context);
			mail.addMailPart(new TextMailPart(plainContent));
		}
		if (!element.hasHTMLContent() && !element.hasUnformattedContent()) {
			mail.addMailPart(new TextMailPart(""));
		}
		if (element.hasAttachment()) {
			addAttachments(input, mail);
		}
	}

	private void addAttachments(InputDataRow input, MailMessage mail) throws ScriptExecutionException {
		// Each container names a filename column and a content column of the same row.
		for (SendEMailTransformerElement.AttachmentContainer container : element.getAttachments()) {
			String filename = input.getString(container.getFilenameColumnName());
			if (StringUtil.isEmpty(filename)) {
				throw new ScriptExecutionException(UITextBlock.textDE("Der Dateiname '%1' ist leer.").param("%1", Text.safeValueOf(container.getFilenameColumnName())).build());
			}
			// The content column must hold a Binary; other data types fail with
			// ClassCastException.
			byte[] bytes = ((Binary) input.getData(container.getContentColumnName())).getBytes();
			if (bytes == null) {
				throw new ScriptExecutionException(UITextBlock.textDE("Die Datei '%1' ist leer.").param("%1", Text.safeValueOf(container.getContentColumnName())).build());
			}
			File file;
			try {
				// Only the last path component decides the suffix: "reports/q1.pdf" gives name
				// "q1.pdf", dot 2, suffix ".pdf"; "README" has no dot, so the suffix is null and
				// createTempFile uses ".tmp".
				String name = new File(filename).getName();
				int dot = name.lastIndexOf('.');
				file = File.createTempFile("attachment", dot >= 0 ? name.substring(dot) : null);
				// The temp file stays on disk until the JVM exits, so it still exists when flush
				// sends later.
				file.deleteOnExit();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(bytes);
				}
			} catch (IOException e) {
				throw new ScriptExecutionException(e);
			}
			// The attachment is named with the full column value, not the temp file's name.
			mail.addMailPart(new FileMailPart(file, filename));
		}
	}
}
