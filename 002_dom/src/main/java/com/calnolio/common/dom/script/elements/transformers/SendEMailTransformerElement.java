/*
 * Holds the settings of a pipeline transformer step and builds SendEMailDataRowTransformer from
 * itself at run time. The settings are an SMTP connection node plus input column names for sender,
 * recipients, CC, BCC, subject, HTML and unformatted text, with a list of filename/content column
 * pairs for attachments. validateNode checks these settings, doUpdateConfig clears names that
 * vanish from the input, and doFillXMLElement and readFromElement write and read them as XML. The
 * nested EditController maps string keys to operation objects; each one reads a setting through a
 * getter and writes it through a private setter that fires nodeChanged only when the value
 * actually differs.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.SMTPConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.SendEMailTransformerElementDPSection;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendEMailTransformerElement extends AbstractPipelineTransformerElement {

    /**
     * Shared by NEW_NODE_CONFIGURATION and doGetSymbol, so the new-node configuration and the
     * node's own symbol use the same icon.
     */
    private static final Symbol mailIcon = Symbol.createCascadingSymbol(Symbol.MAIL_16, Symbol.SMALL_IMPORT);

    /**
     * Ties this class to its display label and the shared icon for the new-node action.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(SendEMailTransformerElement.class, UIText.DE("Senden"), mailIcon);

    /**
     * Created on the first getEditController call and reused after that.
     */
    private DOMEditController editController;

    /**
     * Chosen SMTP connection node; null when none is chosen or after that node has been deleted
     * (see nodeKilled).
     */
    private SMTPConnectionElement connectionElement;
    /**
     * The String settings hold input column names, not literal values. doUpdateConfig sets each
     * one to null when the input metadata no longer contains that column, and the
     * AVAILABLE_VARCHAR_COLUMNS operation offers the text columns.
     */
    private String sender;
    private String recipients;
    /**
     * Each enabled flag only decides whether validateNode requires its matching value. Turning a
     * flag off keeps that value, except for attachments, which setAttachmentEnabled clears.
     */
    private boolean ccEnabled;
    private String ccRecipients;
    private boolean bccEnabled;
    private String bccRecipients;
    private String subject;
    private boolean htmlEnabled;
    private String htmlContent;
    private boolean unformattedEnabled;
    private String unformattedContent;
    private boolean attachmentEnabled;
    /**
     * Live list that getAttachments and AttachmentsOperation hand out and that
     * removeMissingAttachmentColumns edits in place; each container pairs a filename column with a
     * content column.
     */
    private List<AttachmentContainer> attachments = new ArrayList<>();


    /**
     * Builds an empty element with every flag false, every name null and no attachments.
     */
    public SendEMailTransformerElement() {
        super();
    }

    /**
     * Restores an element from XML: the superclass reads its part first, then readFromElement
     * fills this class's fields and registers the connection lookup.
     */
    public SendEMailTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        readFromElement(handler, element);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
        // Passes the element itself rather than copies of its settings.
        return new SendEMailDataRowTransformer(processLogger, this);
    }

    @Override
    public DOMEditController getEditController() {
        // The first call builds the controller, which registers every operation in its
        // constructor; later calls return the same instance.
        if (editController == null) {
            editController = new EditController(this);
        }
        return editController;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("E-Mail senden");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel domdpSectionModel, boolean b, DOMGUIController.Mode mode, DOMGUIController.Options...options) {
        return new SendEMailTransformerElementDPSection(domuiContext, domdpSectionModel, mode, options);
    }

    @Override
    public void validateNode(List<Data> issues) {
        super.validateNode(issues);
        if (getConnectionElement() == null) {
            issues.add(UIText.DE("Bitte wählen Sie eine SMTP-Verbindung!"));
        }
        if (sender == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen Absender aus!"));
        }
        if (recipients == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen Empfänger aus!"));
        }
        if (subject == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen Betreff aus!"));
        }
        if (ccEnabled && ccRecipients == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen CC-Empfänger aus!"));
        }
        if (bccEnabled && bccRecipients == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen BCC-Empfänger aus!"));
        }
        if (htmlEnabled && htmlContent == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen HTML-Text aus!"));
        }
        if (unformattedEnabled && unformattedContent == null) {
            issues.add(UIText.DE("Bitte wählen Sie einen unformatierten Text aus!"));
        }
        // With attachments on, an empty list gives one message. Otherwise each container that has
        // exactly one of the filename and content columns set adds the same message, so two such
        // containers add it twice.
        if (attachmentEnabled) {
            if (attachments.isEmpty()) {
                issues.add(UIText.DE("Bitte wählen Sie einen Anhang aus!"));
            } else {
                for (AttachmentContainer attachmentContainer : attachments) {
                    if ((attachmentContainer.getFilenameColumnName() != null && attachmentContainer.getContentColumnName() == null) ||
                            (attachmentContainer.getContentColumnName() != null && attachmentContainer.getFilenameColumnName() == null)) {
                        issues.add(UIText.DE("Bitte wählen Sie für jeden Anhang einen Dateinamen und den Inhalt aus!"));
                    }
                }
            }
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // When the deleted node is the chosen connection, the reference is cleared before the
        // inherited handling runs; because this goes through the setter, nodeChanged fires.
        if (Util.equals(killedNode, connectionElement)) {
            setConnectionElement(context, (SMTPConnectionElement) null);
        }
        super.nodeKilled(context, killedNode, parent);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        // A change reported for the chosen connection is passed on as a change of this element
        // too.
        if (Util.equals(subject, connectionElement)) {
            nodeChanged(context);
        }
        super.subjectChanged(context, subject);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> set) {
        // Adds the current connection to the subject set after the inherited subjects;
        // subjectChanged tests incoming subjects against the same field.
        super.register(set);
        set.add(connectionElement);
    }

    @Override
    protected Symbol doGetSymbol() {
        return mailIcon;
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    public SMTPConnectionElement getConnectionElement() {
        return connectionElement;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipients() {
        return recipients;
    }

    public boolean hasCC() {
        return ccEnabled;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public boolean hasBCC() {
        return bccEnabled;
    }

    public String getBccRecipients() {
        return bccRecipients;
    }

    public String getSubject() {
        return subject;
    }

    public boolean hasHTMLContent() {
        return htmlEnabled;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public boolean hasUnformattedContent() {
        return unformattedEnabled;
    }

    public String getUnformattedContent() {
        return unformattedContent;
    }

    public boolean hasAttachment() {
        return attachmentEnabled;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this element.
     */
    public List<AttachmentContainer> getAttachments() {
        return attachments;
    }

    /**
     * Lists input column names of one kind, in input order. With textOnly true it keeps columns
     * whose type's NIL() value is a UnicodeData; otherwise it keeps columns whose base type equals
     * Binary.TYPE. Example: inputs name (text), mail (text) and file (binary) give [name, mail]
     * for true and [file] for false. With no input metadata the result is an empty list.
     */
    public List<String> getSupportedColumnNames(boolean textOnly) {
        ColumnMetaData inCols = getInputMetaData();
        if (inCols == null) {
            return new ArrayList<>();
        }
        // Sized for the case where every column matches.
        List<String> output = new ArrayList<>(inCols.getColumnCount());
        if (textOnly) {
            for (int i = 0; i < inCols.getColumnCount(); i++) {
                if (inCols.getDataTypeBuilder(i).getDataType().NIL() instanceof UnicodeData) {
                    output.add(inCols.getColumnName(i));
                }
            }
        } else {
            for (int i = 0; i < inCols.getColumnCount(); i++) {
                if (Util.equals(inCols.getDataTypeBuilder(i).getDataType().getBaseDataType(), Binary.TYPE)) {
                    output.add(inCols.getColumnName(i));
                }
            }
        }
        return output;
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext context) {
        ColumnMetaData inCols = getInputMetaData();
        // Without input metadata nothing is cleared, so the stored names stay as they are.
        if (inCols != null) {
            if (!inCols.containsColumnName(getSender())) {
                setSender(context, (String) null);
            }
            if (!inCols.containsColumnName(getRecipients())) {
                setRecipients(context, null);
            }
            if (!inCols.containsColumnName(getCcRecipients())) {
                setCcRecipients(context, null);
            }
            if (!inCols.containsColumnName(getBccRecipients())) {
                setBccRecipients(context, null);
            }
            if (!inCols.containsColumnName(getSubject())) {
                setSubject(context, null);
            }
            if (!inCols.containsColumnName(getHtmlContent())) {
                setHtmlContent(context, null);
            }
            if (!inCols.containsColumnName(getUnformattedContent())) {
                setUnformattedContent(context, null);
            }
            removeMissingAttachmentColumns(inCols, context);
        }
    }

    /**
     * Uses an explicit iterator so entries can be removed during the loop. A container whose
     * filename column is missing is dropped. A container whose content column is missing keeps its
     * filename but gets a null content column, which validateNode then reports. At most one
     * nodeChanged fires, at the end, however many containers were touched.
     */
    private void removeMissingAttachmentColumns(ColumnMetaData inCols, DOMExecutionContext context) {
        Iterator<AttachmentContainer> iter = attachments.iterator();
        boolean changedFilenameColumnName = false;
        while (iter.hasNext()) {
            AttachmentContainer attachmentContainer = iter.next();
            if (!inCols.containsColumnName(attachmentContainer.getFilenameColumnName())) {
                iter.remove();
                changedFilenameColumnName = true;
            }
            if (!inCols.containsColumnName(attachmentContainer.getContentColumnName())) {
                attachmentContainer.setContentColumnName(null);
                changedFilenameColumnName = true;
            }
        }
        if (changedFilenameColumnName) {
            nodeChanged(context);
        }
    }

    /**
     * Private; the connection changes only through ConnectionOperation and nodeKilled.
     */
    private void setConnectionElement(DOMExecutionContext context, @Nullable SMTPConnectionElement smtpConnectionElement) {
        // Returning early on an equal value keeps a no-op from firing nodeChanged; every setter
        // below follows the same rule.
        if (Util.equals(connectionElement, smtpConnectionElement)) {
            return;
        }
        connectionElement = smtpConnectionElement;
        nodeChanged(context);
    }

    private void setSender(DOMExecutionContext context, @Nullable String sender) {
        if (!Util.equals(this.sender, sender)) {
            this.sender = sender;
            nodeChanged(context);
        }
    }

    private void setRecipients(DOMExecutionContext context, @Nullable String recipients) {
        if (!Util.equals(this.recipients, recipients)) {
            this.recipients = recipients;
            nodeChanged(context);
        }
    }

    private void setCcEnabled(DOMExecutionContext context, boolean ccEnabled) {
        if (!Util.equals(this.ccEnabled, ccEnabled)) {
            this.ccEnabled = ccEnabled;
            nodeChanged(context);
        }
    }

    private void setCcRecipients(DOMExecutionContext context, @Nullable String ccRecipients) {
        if (!Util.equals(this.ccRecipients, ccRecipients)) {
            this.ccRecipients = ccRecipients;
            nodeChanged(context);
        }
    }

    private void setBccEnabled(DOMExecutionContext context, boolean bccEnabled) {
        if (!Util.equals(this.bccEnabled, bccEnabled)) {
            this.bccEnabled = bccEnabled;
            nodeChanged(context);
        }
    }

    private void setBccRecipients(DOMExecutionContext context, @Nullable String bccRecipients) {
        if (!Util.equals(this.bccRecipients, bccRecipients)) {
            this.bccRecipients = bccRecipients;
            nodeChanged(context);
        }
    }

    private void setSubject(DOMExecutionContext context, @Nullable String subject) {
        if (!Util.equals(this.subject, subject)) {
            this.subject = subject;
            nodeChanged(context);
        }
    }

    private void setHtmlEnabled(DOMExecutionContext context, boolean htmlEnabled) {
        if (!Util.equals(this.htmlEnabled, htmlEnabled)) {
            this.htmlEnabled = htmlEnabled;
            nodeChanged(context);
        }
    }

    /**
     * Public, unlike the sibling setters, so it can also be called from outside this class.
     */
    public void setHtmlContent(DOMExecutionContext context, @Nullable String htmlContent) {
        if (!Util.equals(this.htmlContent, htmlContent)) {
            this.htmlContent = htmlContent;
            nodeChanged(context);
        }
    }

    private void setUnformattedEnabled(DOMExecutionContext context, boolean unformattedEnabled) {
        if (!Util.equals(this.unformattedEnabled, unformattedEnabled)) {
            this.unformattedEnabled = unformattedEnabled;
            nodeChanged(context);
        }
    }

    private void setUnformattedContent(DOMExecutionContext context, @Nullable String unformattedContent) {
        if (!Util.equals(this.unformattedContent, unformattedContent)) {
            this.unformattedContent = unformattedContent;
            nodeChanged(context);
        }
    }

    private void setAttachmentEnabled(DOMExecutionContext context, boolean attachmentEnabled) {
        // Switching attachments off empties the list. Switching them back on therefore starts with
        // no attachments, and validateNode reports the empty list until one is added.
        if (!Util.equals(this.attachmentEnabled, attachmentEnabled)) {
            this.attachmentEnabled = attachmentEnabled;
            if (!attachmentEnabled) {
                attachments.clear();
            }
            nodeChanged(context);
        }
    }


    @Override
    protected void doFillXMLElement(LNElement output) {
        super.doFillXMLElement(output);
        if (connectionElement != null) {
            output.setAttribute("connectionElementID", XMLUtil.toString(connectionElement.getElementID()));
        }
        output.setAttribute("sender", XMLUtil.toString(sender));
        output.setAttribute("recipients", XMLUtil.toString(recipients));
        output.setAttribute("ccRecipients", XMLUtil.toString(ccRecipients));
        output.setAttribute("bccRecipients", XMLUtil.toString(bccRecipients));
        output.setAttribute("subject", XMLUtil.toString(subject));
        output.setAttribute("htmlContent", XMLUtil.toString(htmlContent));
        output.setAttribute("unformattedContent", XMLUtil.toString(unformattedContent));
        output.setAttribute("hasCC", XMLUtil.toString(ccEnabled));
        output.setAttribute("hasBCC", XMLUtil.toString(bccEnabled));
        output.setAttribute("hasHTMLContent", XMLUtil.toString(htmlEnabled));
        output.setAttribute("hasUnformattedContent", XMLUtil.toString(unformattedEnabled));
        output.setAttribute("hasAttachment", XMLUtil.toString(attachmentEnabled));
        for (AttachmentContainer container : attachments) {
            LNElement attachmentElement = new LNElement("attachment");
            attachmentElement.setAttribute("attachmentFilename", XMLUtil.toString(container.getFilenameColumnName()));
            attachmentElement.setAttribute("attachmentContent", XMLUtil.toString(container.getContentColumnName()));
            output.addChild(attachmentElement);
        }
    }

    /**
     * Reads the attributes that doFillXMLElement writes straight into the fields, bypassing the
     * setters, so no nodeChanged fires while loading.
     */
    private void readFromElement(DOMImportExportHandler handler, LNElement element) {
        UUID connectionElementID = XMLUtil.getUUIDOrNull(element, "connectionElementID");
        if (connectionElementID != null) {
            // The connection is not looked up here. Instead, a setter is registered with the
            // handler under the stored ID, and when it is called with the matching node it assigns
            // the field directly.
            handler.addReferenceSetter(connectionElementID, new DOMImportExportHandler.DefaultReferenceSetter() {
                @Override
                public void setReference(DOMNode domNode) {
                    SendEMailTransformerElement.this.connectionElement = (SMTPConnectionElement) domNode;
                }
            });
        }
        sender = XMLUtil.getString(element, "sender");
        recipients = XMLUtil.getString(element, "recipients");
        ccRecipients = XMLUtil.getString(element, "ccRecipients");
        bccRecipients = XMLUtil.getString(element, "bccRecipients");
        subject = XMLUtil.getString(element, "subject");
        htmlContent = XMLUtil.getString(element, "htmlContent");
        unformattedContent = XMLUtil.getString(element, "unformattedContent");
        // Defaulting to false means an element saved without these attributes loads with CC, BCC,
        // HTML, unformatted text and attachments all turned off.
        ccEnabled = XMLUtil.getBoolean(element, "hasCC", Boolean.FALSE);
        bccEnabled = XMLUtil.getBoolean(element, "hasBCC", Boolean.FALSE);
        htmlEnabled = XMLUtil.getBoolean(element, "hasHTMLContent", Boolean.FALSE);
        unformattedEnabled = XMLUtil.getBoolean(element, "hasUnformattedContent", Boolean.FALSE);
        attachmentEnabled = XMLUtil.getBoolean(element, "hasAttachment", Boolean.FALSE);
        // Each attachment child becomes a container appended to the list; the double cast turns
        // the raw child list into a typed one.
        for (LNElement childElement : (List<LNElement>) (List) element.getChildren("attachment")) {
            AttachmentContainer container = new AttachmentContainer(XMLUtil.getString(childElement, "attachmentFilename"), XMLUtil.getString(childElement, "attachmentContent"));
            attachments.add(container);
        }
    }


    /**
     * Pairs two input column names for one attachment: the column holding the file name and the
     * column holding its content. Either name may be null; validateNode reports a container that
     * has only one of the two set.
     */
    public static class AttachmentContainer {

        private String filenameColumnName;
        private String contentColumnName;

        public AttachmentContainer(String filenameColumnName, String contentColumnName) {
            this.filenameColumnName = filenameColumnName;
            this.contentColumnName = contentColumnName;
        }


        public String getFilenameColumnName() {
            return filenameColumnName;
        }

        public String getContentColumnName() {
            return contentColumnName;
        }

        public void setFilenameColumnName(@Nullable String filenameColumnName) {
            this.filenameColumnName = filenameColumnName;
        }

        public void setContentColumnName(@Nullable String contentColumnName) {
            this.contentColumnName = contentColumnName;
        }
    }

    /**
     * Registers each key constant exactly once in its constructor, binding it to the operation
     * that reads or writes the matching setting. AVAILABLE_VARCHAR_COLUMNS and
     * ATTACHMENT_CONTENT_LIST serve column lists rather than stored settings.
     */
    public static class EditController extends TransformerElement.TransformerElementEditController<SendEMailTransformerElement> {

        public static final String AVAILABLE_VARCHAR_COLUMNS = "keyAvailableAddressColumns";
        public static final String SMTP_CONNECTION = "smtpConnection";
        public static final String SENDER_MAIL_ADDRESS = "senderMailAddress";
        public static final String RECIPIENT_MAIL_ADDRESS = "recipientMailAddress";
        public static final String HAS_CC = "hasCC";
        public static final String CC_MAIL_ADDRESSES = "ccMailAddresses";
        public static final String HAS_BCC = "hasBCC";
        public static final String BCC_MAIL_ADDRESSES = "bccMailAddresses";
        public static final String SUBJECT = "subject";
        public static final String HAS_HTML_CONTENT = "hasHTMLContent";
        public static final String HTML_CONTENT = "htmlContent";
        public static final String HAS_UNFORMATTED_CONTENT = "hasUnformattedContent";
        public static final String UNFORMATTED_CONTENT = "unformattedContent";
        public static final String HAS_ATTACHMENT = "hasAttachment";
        public static final String ATTACHMENTS_LIST_EDITOR_LIST = "attachments";
        public static final String ATTACHMENT_CONTENT_LIST = "attachmentContentList";

        /**
         * @param element the element to edit
         */
        public EditController(SendEMailTransformerElement element) {
            super(element);
            // The two column-list operations differ only in textOnly: true yields text columns and
            // false yields binary columns, as computed by getSupportedColumnNames.
            registerEditControllerOperation(AVAILABLE_VARCHAR_COLUMNS, new ColumnListOperation(true));
            registerEditControllerOperation(ATTACHMENT_CONTENT_LIST, new ColumnListOperation(false));
            registerEditControllerOperation(SMTP_CONNECTION, new ConnectionOperation());
            registerEditControllerOperation(SENDER_MAIL_ADDRESS, new SenderOperation());
            registerEditControllerOperation(RECIPIENT_MAIL_ADDRESS, new RecipientsOperation());
            registerEditControllerOperation(HAS_CC, new HasCcOperation());
            registerEditControllerOperation(HAS_BCC, new HasBccOperation());
            registerEditControllerOperation(HAS_HTML_CONTENT, new HasHtmlContentOperation());
            registerEditControllerOperation(HAS_UNFORMATTED_CONTENT, new HasUnformattedContentOperation());
            registerEditControllerOperation(HAS_ATTACHMENT, new HasAttachmentOperation());
            registerEditControllerOperation(CC_MAIL_ADDRESSES, new CcRecipientsOperation());
            registerEditControllerOperation(BCC_MAIL_ADDRESSES, new BccRecipientsOperation());
            registerEditControllerOperation(SUBJECT, new SubjectOperation());
            registerEditControllerOperation(HTML_CONTENT, new HtmlContentOperation());
            registerEditControllerOperation(UNFORMATTED_CONTENT, new UnformattedContentOperation());
            registerEditControllerOperation(ATTACHMENTS_LIST_EDITOR_LIST, new AttachmentsOperation());
        }
    }

    /**
     * getValue recomputes the column list from the current input on every call, and setValue never
     * stores the value passed in.
     */
    private static class ColumnListOperation implements AbstractDOMEditController.EditControllerOperation<SendEMailTransformerElement, List<String>> {

        private final boolean textOnly;

        private ColumnListOperation(boolean textOnly) {
            this.textOnly = textOnly;
        }

        @Override
        public boolean isForcedProperty(SendEMailTransformerElement element, String s) {
            // Reported as forced for every key and element.
            return true;
        }

        @Override
        public List<String> setValue(DOMUIContext domuiContext, String s, SendEMailTransformerElement element, List<String> value) {
            // Ignores the value, fires nodeChanged, and returns the fixed key outputDataColumnList
            // together with the key it was called with.
            element.nodeChanged(domuiContext);
            return Arrays.asList("outputDataColumnList", s);
        }

        @Override
        public List<String> getValue(DOMUIContext domuiContext, String s, SendEMailTransformerElement element) {
            return element.getSupportedColumnNames(textOnly);
        }
    }

    /**
     * This operation and those after it each forward to one getter and one private setter of the
     * element and return a singleton list with their own key. Because of the setter's equality
     * check, writing back an unchanged value fires no nodeChanged.
     */
    private static class ConnectionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, SMTPConnectionElement> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, SMTPConnectionElement value) {
            element.setConnectionElement(domuiContext, value);
            return Collections.singletonList(EditController.SMTP_CONNECTION);
        }

        @Override
        protected SMTPConnectionElement getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getConnectionElement();
        }
    }

    private static class SenderOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String sender) {
            element.setSender(domuiContext, sender);
            return Collections.singletonList(EditController.SENDER_MAIL_ADDRESS);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getSender();
        }
    }

    private static class RecipientsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String recipients) {
            element.setRecipients(domuiContext, recipients);
            return Collections.singletonList(EditController.RECIPIENT_MAIL_ADDRESS);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getRecipients();
        }
    }

    private static class CcRecipientsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String ccRecipients) {
            element.setCcRecipients(domuiContext, ccRecipients);
            return Collections.singletonList(EditController.CC_MAIL_ADDRESSES);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getCcRecipients();
        }
    }

    private static class BccRecipientsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String bccRecipients) {
            element.setBccRecipients(domuiContext, bccRecipients);
            return Collections.singletonList(EditController.BCC_MAIL_ADDRESSES);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getBccRecipients();
        }
    }

    private static class HasCcOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, Boolean ccEnabled) {
            // The Boolean is unboxed when passed to the boolean parameter, so a null value throws
            // NullPointerException; the other flag operations behave the same way.
            element.setCcEnabled(domuiContext, ccEnabled);
            return Collections.singletonList(EditController.HAS_CC);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.hasCC();
        }
    }

    private static class HasBccOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, Boolean bccEnabled) {
            element.setBccEnabled(domuiContext, bccEnabled);
            return Collections.singletonList(EditController.HAS_BCC);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.hasBCC();
        }
    }

    private static class HasHtmlContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, Boolean htmlEnabled) {
            element.setHtmlEnabled(domuiContext, htmlEnabled);
            return Collections.singletonList(EditController.HAS_HTML_CONTENT);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.hasHTMLContent();
        }
    }

    private static class HasUnformattedContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, Boolean unformattedEnabled) {
            element.setUnformattedEnabled(domuiContext, unformattedEnabled);
            return Collections.singletonList(EditController.HAS_UNFORMATTED_CONTENT);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.hasUnformattedContent();
        }
    }

    private static class HasAttachmentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, Boolean attachmentEnabled) {
            // Turning attachments off through this operation also empties the attachment list.
            element.setAttachmentEnabled(domuiContext, attachmentEnabled);
            return Collections.singletonList(EditController.HAS_ATTACHMENT);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.hasAttachment();
        }
    }

    private static class SubjectOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String subject) {
            element.setSubject(domuiContext, subject);
            return Collections.singletonList(EditController.SUBJECT);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getSubject();
        }
    }

    private static class HtmlContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String htmlContent) {
            element.setHtmlContent(domuiContext, htmlContent);
            return Collections.singletonList(EditController.HTML_CONTENT);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getHtmlContent();
        }
    }

    private static class UnformattedContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, String unformattedContent) {
            element.setUnformattedContent(domuiContext, unformattedContent);
            return Collections.singletonList(EditController.UNFORMATTED_CONTENT);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getUnformattedContent();
        }
    }

    /**
     * getValue hands out the element's own list, so changes made to that list object change the
     * element directly. setValue ignores its argument; it only fires nodeChanged and reports its
     * key.
     */
    private static class AttachmentsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<SendEMailTransformerElement, List<AttachmentContainer>> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, SendEMailTransformerElement element, List<AttachmentContainer> value) {
            element.nodeChanged(domuiContext);
            return Collections.singletonList(EditController.ATTACHMENTS_LIST_EDITOR_LIST);
        }

        @Override
        protected List<AttachmentContainer> getValue(DOMUIContext domuiContext, SendEMailTransformerElement element) {
            return element.getAttachments();
        }
    }
}
