package com.calnolio.common.ide.nodes.tasks.email;

import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.SMTPConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.connections.mail.SMTPConnection;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import ln.mail.TextMailPart;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Sends one e-mail over the task's SMTP connection. Sender, recipients, subject, texts and
 * attachments are read from the referenced fields when the task runs; several recipients in one
 * field are separated by ";".
 */
public class SendEmailTask extends Task {

	/** Recipient types of {@link DefaultMailRecipient}: recipient, CC and BCC. */
	private static final byte RECIPIENT = 1;
	private static final byte CC_RECIPIENT = 2;
	private static final byte BCC_RECIPIENT = 3;

	private final SendEmailTaskNode taskNode;

	/**
	 * The execution context the task is created in is the one it later runs in, so only the one
	 * passed to {@link #doExecute(IDEExecutionContext)} is used.
	 */
	public SendEmailTask(ProcessLogger logger, SendEmailTaskNode taskNode, IDEExecutionContext executionContext) {
		// The task is named after its node.
		super(logger, taskNode.getNodeName().stringValue());
		this.taskNode = taskNode;
	}

	@Override
	protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

		// The whole message is built before the connection is opened, so a bad address fails
		// without contacting the server.
		String sender = getFieldText(context, IDEFieldType.SENDER);
		// An empty sender is rejected before decoding, with the same message as an undecodable
		// one.
		if (StringUtil.isEmpty(sender)) {
			throw new ScriptExecutionException(UIText.DE("Der angegebene Absender ist keine gültige E-Mail-Adresse."));
		}
		try {
			// The decoded value is discarded; decoding only checks the text, and the raw string is
			// what gets sent as the sender.
			EMailAddress.TYPE.decode(sender);
		} catch (DecodingException e) {
			throw new ScriptExecutionException(UIText.DE("Der angegebene Absender ist keine gültige E-Mail-Adresse."), e);
		}

		String subject = getFieldText(context, IDEFieldType.SUBJECT);
		// A missing subject becomes an empty subject.
		MailMessage message = new MailMessage(subject == null ? "" : subject);
		// The plain recipients are checked first, so a missing recipient is reported before any
		// invalid CC or BCC address.
		message.addRecipients(parseRecipients(getFieldText(context, IDEFieldType.RECIPIENT), RECIPIENT, true));
		message.addRecipients(parseRecipients(getFieldText(context, IDEFieldType.CC_RECIPIENT), CC_RECIPIENT, false));
		message.addRecipients(parseRecipients(getFieldText(context, IDEFieldType.BCC_RECIPIENT), BCC_RECIPIENT, false));

		String htmlText = getFieldText(context, IDEFieldType.HTML_TEXT);
		String unformattedText = getFieldText(context, IDEFieldType.UNFORMATTED_TEXT);
		// If both texts are present, the message gets two parts, HTML first.
		if (htmlText != null) {
			message.addMailPart(new HTMLMailPart(htmlText));
		}
		if (unformattedText != null) {
			message.addMailPart(new TextMailPart(unformattedText));
		}
		// Without any text the mail gets an empty text part, as the e-mail transformer does.
		if (htmlText == null && unformattedText == null) {
			message.addMailPart(new TextMailPart(""));
		}
		if (taskNode.hasAttachment().isTrue()) {
			addAttachments(context, message);
		}

		SMTPConnectionNode connectionNode = taskNode.getConnectionNode(nodeResolver);
		if (connectionNode == null) {
			throw new ScriptExecutionException(UIText.DE("Es ist keine Verbindung gewählt!"));
		}
		try {
			// The cast relies on an SMTP connection node opening an SMTPConnection.
			SMTPConnection connection = (SMTPConnection) context.openConnection(this, connectionNode);
			try {
				connection.sendMessageThrowIOException(message, sender);
			} finally {
				// The connection is closed even when sending fails.
				context.closeConnection(this, connectionNode);
			}
		} catch (UserAbortedException | InvalidConnectionConfigException e) {
			throw new ScriptExecutionException(UITextBlock.textDE("Die Verbindung konnte nicht hergestellt werden: '%1'").param("%1", LNException.getMessageDataFrom(e)).build(), e);
		} catch (IOException e) {
			// The recipient field is read again for this message, so the text shows the raw field
			// value including its separators.
			throw new ScriptExecutionException(UITextBlock.textDE("Die E-Mail von '%1' an '%2' konnte nicht gesendet werden: '%3'").param("%1", Text.safeValueOf(sender))
					.param("%2", Text.safeValueOf(getFieldText(context, IDEFieldType.RECIPIENT))).param("%3", LNException.getMessageDataFrom(e)).build(), e);
		}
	}

	/**
	 * The current value of the field referenced for the type as text; null when no field is
	 * referenced or its value is empty.
	 */
	@Nullable
	private String getFieldText(IDEExecutionContext context, IDEFieldType type) {
		NodeReference<IDEFieldNode> reference = taskNode.getFieldReference(type);
		// A reference that resolves to no node counts as an unset field.
		if (reference.getNode(context.getExternalAccessManager().getNodeResolver()) == null) {
			return null;
		}
		String text = DataUtil.toJavaString(context.getDataProvider().getValue(reference.createDashboardDataKey()));
		// Empty text is turned into null, so callers only need to check for null.
		return StringUtil.isEmpty(text) ? null : text;
	}

	/**
	 * Splits the addresses at ";" and checks each of them. Only the recipient is required.
	 */
	private static List<DefaultMailRecipient> parseRecipients(@Nullable String addresses, byte recipientType, boolean required) throws ScriptExecutionException {
		List<DefaultMailRecipient> recipients = new ArrayList<>();
		if (StringUtil.isEmpty(addresses)) {
			if (required) {
				throw new ScriptExecutionException(UIText.DE("Die Empfänger-E-Mail-Adresse ist leer!"));
			}
			return recipients;
		}
		for (String address : addresses.split(";")) {
			String trimmed = address.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			try {
				EMailAddress.TYPE.decode(trimmed);
			} catch (DecodingException e) {
				switch (recipientType) {
					case CC_RECIPIENT:
						throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene CC-Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(trimmed)).build());
					case BCC_RECIPIENT:
						throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene BCC-Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(trimmed)).build());
					default:
						throw new ScriptExecutionException(UITextBlock.textDE("Der angegebene Empfänger '%1' ist keine gültige E-Mail-Adresse!").param("%1", Text.safeValueOf(trimmed)).build());
				}
			}
			// The trimmed text is stored, not the decoded address.
			recipients.add(new DefaultMailRecipient(trimmed, recipientType));
		}
		return recipients;
	}

	/**
	 * Adds one file part per attachment entry: the name field gives the file name shown to the
	 * recipient, the binary field the content.
	 */
	private void addAttachments(IDEExecutionContext context, MailMessage message) throws ScriptExecutionException {
		for (SendEmailTaskNode.AttachmentEntry entry : taskNode.getAttachmentEntryList()) {
			String fileName = DataUtil.toJavaString(context.getDataProvider().getValue(entry.getNameReference().createDashboardDataKey()));
			// One attachment without a name fails the whole task before anything is sent.
			if (StringUtil.isEmpty(fileName)) {
				throw new ScriptExecutionException(UIText.DE("Bitte wählen Sie für jeden Anhang einen Dateinamen und den Inhalt!"));
			}
			Data content = context.getDataProvider().getValue(entry.getBinaryReference().createDashboardDataKey());
			// A value that is not Binary counts as missing content.
			byte[] bytes = content instanceof Binary ? ((Binary) content).getBytes() : null;
			if (bytes == null) {
				throw new ScriptExecutionException(UITextBlock.textDE("Die Datei '%1' ist leer!").param("%1", Text.safeValueOf(fileName)).build());
			}
			try {
				// FileMailPart takes a file, so the content goes to a temporary file first.
				File file = File.createTempFile("attachment", null);
				// The file is removed only when the JVM exits, so every run leaves its attachments
				// on disk until then.
				file.deleteOnExit();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(bytes);
				}
				message.addMailPart(new FileMailPart(file, fileName));
			} catch (IOException e) {
				throw new ScriptExecutionException(e);
			}
		}
	}
}
