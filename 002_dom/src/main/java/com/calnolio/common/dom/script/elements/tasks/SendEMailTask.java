/*
 * Sends one e-mail over an SMTP connection, building the message from values that the variable
 * data provider holds for the field elements of a SendEMailTaskElement. doExecute runs in this
 * order: subject, sender check, recipients, content and attachments, then the send. validateSender
 * must run before the send because it fills the sender field that the send reads. Recipients, CC
 * and BCC come from semicolon-separated strings, and every address is decoded as an e-mail
 * address. Any invalid or empty value aborts with a ScriptExecutionException before anything is
 * sent.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.mail.SMTPConnection;
import com.calnolio.lisa.datawrapper.DataUtil;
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

public class SendEMailTask extends Task
{
    /**
     * Besides the element, these fields keep the values of the most recent execution. sender is
     * written by validateSender and read at send time.
     */
    SendEMailTaskElement element;
    String sender;
    List<DefaultMailRecipient> recipients;
    List<DefaultMailRecipient> ccRecipients;
    List<DefaultMailRecipient> bccRecipients;

    public SendEMailTask(ProcessLogger processLog, SendEMailTaskElement element)
    {
        super(processLog, element.toString());
        this.element = element;
    }

    @Override
    public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException
    {


        DOMVariableDataProvider dataProvider = context.getDataProvider();



        // The value is cast to String and then passed through element.replace with the execution
        // context before it becomes the message subject.
        String subject = (String) DataUtil.getJavaObject(dataProvider.getValue(element.getFieldValueElement("subject").getElementID()));
        subject = element.replace(subject,context);



        MailMessage message = new MailMessage(subject);


        // Must come before the send, since this call stores the sender that
        // sendMessageThrowIOException uses.
        validateSender(dataProvider);


        addRecipients(dataProvider, message);


        addContent(context,dataProvider, message);
        
        
        // The thread's context class loader is switched to this class's loader for the connection
        // and send. The finally block restores the previous loader on both success and failure.
        ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        
                
        try
        {
            // The connection is opened through the context by the connection element's ID and cast
            // to SMTPConnection.
            SMTPConnection connection = (SMTPConnection) context.openConnection(this, element.getConnectionElement().getElementID());
            connection.sendMessageThrowIOException(message, sender);

            context.closeConnection(this, element.getConnectionElement().getElementID());
        }
        catch (Exception e)
        {
            // Every exception from opening, casting, sending or closing is wrapped with the
            // original cause, and its message is put into the user text.
            throw new ScriptExecutionException(
                    UITextBlock.textDE("Die E-Mail konnte nicht gesendet werden: '%1'").param("%1", LNException.getMessageDataFrom(e)).build(), e);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(oldClassloader);
        }
    }

    private void validateSender(DOMVariableDataProvider dataProvider) throws ScriptExecutionException
    {
        // The raw string is stored before it is checked. The decode result is discarded because it
        // serves only to validate the format.
        sender = (String) DataUtil.getJavaObject(dataProvider.getValue(element.getFieldValueElement("senderMailAddress").getElementID()));

        try
        {
            EMailAddress.TYPE.decode(sender);
        }
        catch (DecodingException e)
        {
            throw new ScriptExecutionException(UIText.DE("Der angegebene Absender ist keine gültige E-Mail-Adresse."));
        }
    }

    // recipient types: 1 = To, 2 = CC, 3 = BCC
    private void addRecipients(DOMVariableDataProvider dataProvider, MailMessage message) throws ScriptExecutionException
    {
        // To-recipients are always collected, so an empty To field aborts the task even when CC or
        // BCC is set.
        recipients = collectRecipients(dataProvider, (byte) 1);
        message.addRecipients(recipients);

        // CC and BCC are read only when the element enables them; otherwise their lists keep any
        // value from an earlier run.
        if (element.hasCC())
        {
            ccRecipients = collectRecipients(dataProvider, (byte) 2);
            message.addRecipients(ccRecipients);
        }

        if (element.hasBCC())
        {
            bccRecipients = collectRecipients(dataProvider, (byte) 3);
            message.addRecipients(bccRecipients);
        }
    }

    /**
     * Picks the source field by type (2 = CC, 3 = BCC, anything else = To) and rejects an empty
     * string. It then splits on ';' and decodes each piece. The first invalid address aborts the
     * whole list, so either all addresses are added or none.
     */
    private List<DefaultMailRecipient> collectRecipients(DOMVariableDataProvider dataProvider, byte type) throws ScriptExecutionException
    {
        String recipientsString;
        switch (type)
        {
            case 2:
                recipientsString = (String) DataUtil
                        .getJavaObject(dataProvider.getValue(element.getFieldValueElement("ccMailAddresses").getElementID()));
                break;
            case 3:
                recipientsString = (String) DataUtil
                        .getJavaObject(dataProvider.getValue(element.getFieldValueElement("bccMailAddresses").getElementID()));
                break;
            default:
                recipientsString = (String) DataUtil
                        .getJavaObject(dataProvider.getValue(element.getFieldValueElement("recipientMailAddress").getElementID()));
                break;
        }

        if (StringUtil.isEmpty(recipientsString))
        {
            switch (type)
            {
                case 2:
                    throw new ScriptExecutionException(UIText.DE("Die CC-Empfänger-E-Mail-Adresse ist leer."));
                case 3:
                    throw new ScriptExecutionException(UIText.DE("Die BCC-Empfänger-E-Mail-Adresse ist leer."));
                default:
                    throw new ScriptExecutionException(UIText.DE("Die Empfänger-E-Mail-Adresse ist leer."));
            }
        }

        String[] addressesArray = recipientsString.split(";");
        List<DefaultMailRecipient> recipients = new ArrayList<>();

        for (String address : addressesArray)
        {
            try
            {
                EMailAddress.TYPE.decode(address);
                recipients.add(new DefaultMailRecipient(address, type));
            }
            catch (DecodingException e)
            {
                // The error message names the recipient kind and the offending address.
                switch (type)
                {
                    case 2:
                        throw new ScriptExecutionException(UIText.textDE("Der angegebene CC-Empfänger '%1' ist keine gültige E-Mail-Adresse.").param("%1", Text.safeValueOf(address)).build());
                    case 3:
                        throw new ScriptExecutionException(UIText.textDE("Der angegebene BCC-Empfänger '%1' ist keine gültige E-Mail-Adresse.").param("%1", Text.safeValueOf(address)).build());
                    default:
                        throw new ScriptExecutionException(UIText.textDE("Der angegebene Empfänger '%1' ist keine gültige E-Mail-Adresse.").param("%1", Text.safeValueOf(address)).build());
                }
            }


        }

        return recipients;
    }

    private void addContent(ScriptExecutionContext context, DOMVariableDataProvider dataProvider, MailMessage message) throws ScriptExecutionException
    {
        String content;
        // HTML and plain-text parts are independent, so both can be added to the same message.
        if (element.hasHTMLContent())
        {
            content = (String) DataUtil.getJavaObject(dataProvider.getValue(element.getFieldValueElement("htmlContent").getElementID()));
            content = element.replace(content,context);
            message.addMailPart(new HTMLMailPart(content));

        }
        if (element.hasUnformattedContent())
        {
            content = (String) DataUtil.getJavaObject(dataProvider.getValue(element.getFieldValueElement("unformattedContent").getElementID()));
            content = element.replace(content,context);
            message.addMailPart(new TextMailPart(content));
        }
        if (!element.hasHTMLContent() && !element.hasUnformattedContent())
        {
            // With neither content kind enabled, an empty text part is still added, so the message
            // body is never missing.
            message.addMailPart(new TextMailPart(""));
        }

        if (element.hasAttachment())
        {
            addAttachments(dataProvider, message);
        }

    }

    private void addAttachments(DOMVariableDataProvider dataProvider, MailMessage message) throws ScriptExecutionException
    {
        // For each attachment container, the file name and bytes are read from their own field
        // elements. The bytes are written to a temporary file, and that file becomes a mail part.
        for (SendEMailTaskElement.AttachmentContainer container : element.getAttachments())
        {
            String fileName = (String) DataUtil.getJavaObject(dataProvider.getValue(container.getFilename().getElementID()));
            if (StringUtil.isEmpty(fileName))
                throw new ScriptExecutionException(UIText.textDE("Der Dateiname '%1' ist leer.").param("%1", Text.safeValueOf(container.getFilename().toString())).build());

            // The value is cast to Binary. A null byte array is reported as an empty file, with
            // the content element named in the message.
            byte[] content = ((Binary) dataProvider.getValue(container.getContent().getElementID())).getBytes();
            if (content == null)
                throw new ScriptExecutionException(UIText.textDE("Die Datei '%1' ist leer.").param("%1", Text.safeValueOf(container.getContent().toString())).build());

            File file;
            try
            {
                // With a null suffix, Java names the file with the prefix "attachment" and the
                // suffix ".tmp". deleteOnExit removes it only when the JVM exits, not after
                // sending.
                file = File.createTempFile("attachment", null);
                file.deleteOnExit();
                try (FileOutputStream outputStream = new FileOutputStream(file))
                {
                    outputStream.write(content);
                }
            }
            catch (IOException e)
            {
                throw new ScriptExecutionException(e);
            }

            // The user-supplied fileName is passed next to the temp file, so the generated temp
            // name is not the one given for the attachment.
            message.addMailPart(new FileMailPart(file, fileName));
        }
    }
}
