package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode.AttachmentEntry;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode.ColumnReference;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode.EmailFlag;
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
import java.util.Map.Entry;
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

/**
 * Passes each input row through unchanged and builds one mail per row, but sends nothing until
 * flush. A bad address or attachment fails in transform, before any mail is sent.
 */
public class SendEmailDataRowTransformer extends IDEDataRowTransformer {

	/** The node that contains the e-mail configuration to be used. */
	private final SendEmailTransformerNode sendEmailNode;

	/* The execution context set in init */
	IDEExecutionContext executionContext;

	/**
	 * Messages grouped by sender. They are collected per row and sent in bulk
	 * when the transformer is flushed.
	 */
	private Map<String, List<MailMessage>> mailsBySender;

	SendEmailDataRowTransformer(ProcessLogger processLogger, SendEmailTransformerNode node) {
		super(processLogger);
		this.sendEmailNode = node;
		this.mailsBySender = new HashMap<>();
	}

	@Override
	public void init(final IDEExecutionContext context, final DataRowMetaData dataRowMetaDataIn, final DataRowMetaData dataRowMetaDataOut)
			throws ScriptExecutionException {

		executionContext = context;

	}

	@Override
	public void transform(final InputDataRow row, final OutputDataRow outRow) throws ScriptExecutionException {

		// put data from row to output row (pass through)
		outRow.load(row);

		// get data from row, send mail
		final String subjectColumnName = row.getString(sendEmailNode.getColumnName(ColumnReference.SUBJECT).stringValue());
		// The subject is the value read from the configured subject column, despite the variable
		// name.
		final MailMessage message = new MailMessage(subjectColumnName);

		// get sender (necessary for bulk mail)
		final String senderColumnName = row.getString(sendEmailNode.getColumnName(ColumnReference.SENDER).stringValue());
		// Fails the whole run on the first row whose sender is not a valid address.
		final String validSender = validateSender(senderColumnName);

		addRecipients(row, message);
		addMailParts(row, message);

		// Messages are grouped under the exact sender string. Senders that differ only in case or
		// spacing form separate groups.
		if (!mailsBySender.containsKey(validSender)) {
			final List<MailMessage> l = new ArrayList<>();
			l.add(message);
			mailsBySender.put(validSender, l);
		} else
			mailsBySender.get(validSender).add(message);

		// The row is written before sending, so output rows do not show whether their mail was
		// delivered.
		outRow.write();

	}

	@Override
	public void flush(final OutputDataRow dataRow) throws ScriptExecutionException {
		// Use this class's loader as the thread context class loader while sending.
		final ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		// The value saved and restored is the loader the thread had
		// before.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		String curSender = null;
		String recipients = null;
		try {
			try (SMTPConnection conn = (SMTPConnection) executionContext.openConnection(this,
					(ConnectionNode) sendEmailNode.getSmtpConnectionReference().getNode(executionContext.getExternalAccessManager().getNodeResolver()))) {
				try (MassMailService m = new MassMailService(conn, false)) {
					// The futures are assumed to follow the iteration order of mailsBySender, one
					// for each message. messageIter depends on that to pair each future with its
					// sender and recipients for the error message.
					final List<Future<Boolean>> results = m.createMassMailCompletionService(mailsBySender);
					int messageIter = 0;
					for (final Entry<String, List<MailMessage>> e : mailsBySender.entrySet()) {
						curSender = e.getKey();
						for (final MailMessage mail : e.getValue()) {
							recipients = mail.getRecipients().stream().map(MailRecipient::getEmail).collect(Collectors.toList()).toString();
							// The thread waits for each send in turn. The first failure ends the
							// loop, and curSender and recipients at that point name the mail that
							// failed.
							results.get(messageIter++).get(); // throws if there was exception sending
						}
					}

					// Reached only if every send succeeded; the connection is released through the
					// context before the try-with-resources closes it.
					m.finishMassMailSending();

					executionContext
							.closeConnection(this, (ConnectionNode) sendEmailNode.getSmtpConnectionReference().getNode(executionContext.getExternalAccessManager().getNodeResolver()));
				}
			} catch (final IOException | UserAbortedException | InvalidConnectionConfigException e) {
				throw new ScriptExecutionException(UITextBlock.textDE("Die Verbindung konnte nicht hergestellt werden: '%1'").param("%1", LNException.getMessageDataFrom(e)).build(), e);
			} catch (final InterruptedException | ExecutionException e) {
				throw new ScriptExecutionException(UITextBlock.textDE("Die E-Mail von '%1' an '%2' konnte nicht gesendet werden: '%3'").param("%1", Text.safeValueOf(curSender))
						.param("%2", Text.safeValueOf(recipients)).param("%3", LNException.getMessageDataFrom(e)).build(), e);

			}
		} finally {
			Thread.currentThread().setContextClassLoader(oldLoader);
		}

	}

	@Override
	public void cleanup(final Throwable throwable) {

	}

	/**
	 * Check if the sender string is a valid e-mail address
	 * 
	 * @param name e-mail address
	 * @return e-mail as string if valid
	 * @throws ScriptExecutionException
	 */
	private String validateSender(final String name) throws ScriptExecutionException {
		try {
			// Used only as a check; the decoded value is discarded and the original string is kept
			// as the sender.
			EMailAddress.TYPE.decode(name);
			return name;
		} catch (final DecodingException e) {
			throw new ScriptExecutionException(UIText.DE("Der angegebene Absender ist keine gültige E-Mail-Adresse."), e);
		}

	}

	/**
	 * Add the recipients of the mail (type 1: recipient, 2: CC, 3: BCC)
	 * 
	 * @param dataRow    input data
	 * @param mailEntity entity for which the recipients will be set
	 * @throws ScriptExecutionException
	 */
	private void addRecipients(final InputDataRow dataRow, final MailMessage mailEntity) throws ScriptExecutionException {

		// Type 1 is used for normal recipients, 2 for CC and 3 for BCC. The error helpers pick
		// their message by this code, and any other value falls back to the plain recipient text.
		final List<DefaultMailRecipient> recipientList = parseRecipients(dataRow.getString(sendEmailNode.getColumnName(ColumnReference.RECIPIENT).stringValue()), (byte) 1);
		mailEntity.addRecipients(recipientList);

		// When the CC flag is set, the CC column must contain at least one address; an empty value
		// throws instead of being skipped.
		if (sendEmailNode.getFlag(EmailFlag.CC).booleanValue()) {
			final String ccColumnName = dataRow.getString(sendEmailNode.getColumnName(ColumnReference.CC_RECIPIENT).stringValue());
			final List<DefaultMailRecipient> ccRecipientList = parseRecipients(ccColumnName, (byte) 2);
			mailEntity.addRecipients(ccRecipientList);
		}

		if (sendEmailNode.getFlag(EmailFlag.BCC).booleanValue()) {
			final String bccColumnName = dataRow.getString(sendEmailNode.getColumnName(ColumnReference.BCC_RECIPIENT).stringValue());
			final List<DefaultMailRecipient> bccRecipientList = parseRecipients(bccColumnName, (byte) 3);
			mailEntity.addRecipients(bccRecipientList);
		}

	}

	/**
	 * Parse the recipients from a string with separator ";"-character and
	 * performs a sanity check
	 * 
	 * @param addresses     recipients separated by ";"-character
	 * @param recipientType type of recipient, e.g. CC or BCC
	 * @return list of recipients
	 * @throws ScriptExecutionException
	 */
	private List<DefaultMailRecipient> parseRecipients(final String addresses, final byte recipientType) throws ScriptExecutionException {
		// Rejects a null or empty column value with a message matching the recipient type.
		if (StringUtil.isEmpty(addresses)) {
			return emptyRecipientError(recipientType);
		}

		final String[] split = addresses.split(";");

		final List<DefaultMailRecipient> recipientList = new ArrayList<>();
		for (final String name : split) {
			try {
				EMailAddress.TYPE.decode(name);
				recipientList.add(new DefaultMailRecipient(name, recipientType));
			} catch (final DecodingException e) {
				// One invalid address rejects the whole row; no partial list is returned.
				return invalidRecipientError(recipientType, name);
			}
		}
		return recipientList;
	}

	/**
	 * Throw a ScriptExecutionException if a recipient is invalid. For
	 * return-statement-convenience
	 * 
	 * @param recipientType type of recipient
	 * @param address       invalid e-mail address
	 * @return nothing, but for return-statement-convenience
	 * @throws ScriptExecutionException
	 */
	private List<DefaultMailRecipient> invalidRecipientError(final byte recipientType, final String address) throws ScriptExecutionException {
		// Declared to return a list so callers can write "return invalidRecipientError(...)";
		// every branch throws.
		switch (recipientType) {
		case 2:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene CC-Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(address)).build());
		case 3:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene BCC-Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(address)).build());
		default:
			throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(address)).build());
		}
	}

	/**
	 * Throw a ScriptExecutionException if a recipient is empty. For
	 * return-statement-convenience
	 * 
	 * @param recipientType type of recipient
	 * @return nothing, but for return-statement-convenience
	 * @throws ScriptExecutionException
	 */
	private List<DefaultMailRecipient> emptyRecipientError(final byte recipientType) throws ScriptExecutionException {
		switch (recipientType) {
		case 2:
			throw new ScriptExecutionException(UIText.DE("Die CC-Empfänger-E-Mail-Adresse ist leer!"));
		case 3:
			throw new ScriptExecutionException(UIText.DE("Die BCC-Empfänger-E-Mail-Adresse ist leer!"));
		default:
			throw new ScriptExecutionException(UIText.DE("Die Empfänger-E-Mail-Adresse ist leer!"));
		}
	}

	/**
	 * Adds the mail parts to the mail entity
	 * 
	 * @param dataRow    input row data
	 * @param mailEntity current mail entity to be send later
	 * @throws ScriptExecutionException
	 */
	private void addMailParts(final InputDataRow dataRow, final MailMessage mailEntity) throws ScriptExecutionException {
		if (sendEmailNode.getFlag(EmailFlag.HTML_TEXT).booleanValue()) {
			final String textPart = dataRow.getString(sendEmailNode.getColumnName(ColumnReference.HTML_TEXT).stringValue());
			final HTMLMailPart mail = new HTMLMailPart(textPart);
			mailEntity.addMailPart(mail);
		}
		if (sendEmailNode.getFlag(EmailFlag.UNFORMATTED_TEXT).booleanValue()) {
			final String textPart = dataRow.getString(sendEmailNode.getColumnName(ColumnReference.UNFORMATTED_TEXT).stringValue());
			final TextMailPart mail = new TextMailPart(textPart);
			mailEntity.addMailPart(mail);
		}

		// neither HTML nor unformatted text is enabled: add an empty text part
		if (sendEmailNode.getFlag(EmailFlag.HTML_TEXT).isFalse() && sendEmailNode.getFlag(EmailFlag.UNFORMATTED_TEXT).isFalse()) {
			final TextMailPart mailTextPart = new TextMailPart("");
			mailEntity.addMailPart(mailTextPart);
		}

		if (sendEmailNode.getFlag(EmailFlag.ATTACHMENT).booleanValue()) {
			addAttachments(dataRow, mailEntity);
		}
	}

	/**
	 * Add e-mail attachments to the message
	 * 
	 * @param dataRow    input data
	 * @param mailEntity message to add attachment
	 * @throws ScriptExecutionException
	 */
	private void addAttachments(final InputDataRow dataRow, final MailMessage mailEntity) throws ScriptExecutionException {
		for (final AttachmentEntry attachmentEntry : sendEmailNode.getAttachmentEntryList()) {
			final String fileNameColumnName = attachmentEntry.getNameColumn().stringValue();
			final String fileName = dataRow.getString(fileNameColumnName);
			if (StringUtil.isEmpty(fileName)) {
				throw new ScriptExecutionException(UITextBlock.textDE("Der Dateiname '%1' ist leer!").param("%1", attachmentEntry.getNameColumn()).build());
			}
			final String binaryColumnName = attachmentEntry.getBinaryColumn().stringValue();
			// The column must hold a Binary. A null value fails here with a NullPointerException
			// and never reaches the empty-file check below.
			final Binary binary = (Binary) dataRow.getData(binaryColumnName);
			final byte[] bytes = binary.getBytes();
			if (bytes == null) {
				throw new ScriptExecutionException(UITextBlock.textDE("Die Datei '%1' ist leer!").param("%1", attachmentEntry.getBinaryColumn()).build());
			}
			File fileEntity;

			try {
				// Each attachment is written to its own temp file, because FileMailPart takes a
				// File. The files are only deleted when the JVM exits, so they build up during
				// long-running processes.
				fileEntity = File.createTempFile("attachment", null);
				fileEntity.deleteOnExit();
				try (FileOutputStream fos = new FileOutputStream(fileEntity)) {
					fos.write(bytes);
				}
			} catch (final IOException e) {
				throw new ScriptExecutionException(e);
			}
			// fileName from the row is the name shown to the mail recipient; the temp file's name
			// is not used.
			final FileMailPart filePart = new FileMailPart(fileEntity, fileName);
			mailEntity.addMailPart(filePart);
		}
	}

}
