/*
 * Models a script task that sends an e-mail. It holds references to field value elements for
 * sender, recipient and subject, for optional CC, BCC, HTML and unformatted bodies, and a list of
 * attachment filename and content pairs. The import constructor registers reference setters with
 * the import/export handler, so the map and the containers fill in once the handler supplies the
 * referenced nodes; doFillXMLElement writes the same references back as element IDs. UI edits
 * arrive through the nested EditController, whose operations call the private setters, and these
 * fire nodeChanged only when the stored value actually differs. validateNode checks the mandatory
 * references always and the optional ones only when their flag is on, nodeKilled drops references
 * to removed nodes, and doCreateTask hands the element to a SendEMailTask.
 */
package com.calnolio.common.dom.script.elements.tasks;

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
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.tasks.SendEMailTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendEMailTaskElement extends AbstractConnectionTaskElement {
   /**
    * Pairs this element class with the label "Senden" and Symbol.MAIL_16, the same symbol
    * doGetSymbol returns.
    */
   public static final DOMUserActions.NewNodeConfiguration SEND_EMAIL_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
         SendEMailTaskElement.class, UIText.DE("Senden"), Symbol.MAIL_16);

   /**
    * Created lazily by getEditController and reused afterwards, so an element has at most one
    * controller.
    */
   private DOMEditController editController;

   /**
    * Flags that switch optional parts on. validateNode demands the matching field value or
    * attachment only when the flag is set, and doFillXMLElement writes all five flags whatever
    * their value.
    */
   private boolean hasCC;
   private boolean hasBCC;
   private boolean hasHTMLContent;
   private boolean hasUnformattedContent;
   private boolean hasAttachment;
   /**
    * Attachments in the order they were read or added. getAttachments hands out this same list, so
    * edits made through AttachmentsOperation act on it directly.
    */
   private List<AttachmentContainer> attachments;
   /**
    * Maps the property keys, which equal the EditController constants, to the chosen field
    * elements. A key may be present with a null value, which counts as not chosen. The initial
    * capacity of 7 matches the seven keys routed to FieldValueOperation.
    */
   private Map<String, FieldValueElement> fieldValues;

   public SendEMailTaskElement() {
      super();
      attachments = new ArrayList<>();
      fieldValues = new HashMap<>(7);
   }

   public SendEMailTaskElement(DOMImportExportHandler importExportHandler, LNElement source) {
      super(importExportHandler, source);
      // Both collections must exist before readReferences runs, because readAttachments appends to
      // attachments at once and the registered setters later write into fieldValues.
      attachments = new ArrayList<>();
      fieldValues = new HashMap<>(7);

      readReferences(importExportHandler, source);
   }

   @Override
   public DOMEditController getEditController() {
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
   public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed,
         DOMGUIController.Mode currentMode, DOMGUIController.Options... supportedOptions) {
      return new SendEMailTaskElementDPSection(uiContext, sectionModel, currentMode, HelpID
            .create("SendEMailTask"), supportedOptions);
   }

   /**
    * Sender, recipient and subject are always required, and each optional part is checked only
    * when its flag is set. Example: with hasCC true and no CC field chosen, one CC message is
    * added, while the same gap with hasCC false adds nothing.
    */
   @Override
   public void validateNode(List<Data> errorMessages) {
      super.validateNode(errorMessages);

      if (fieldValues.get("senderMailAddress") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen Absender aus!"));
      }

      if (fieldValues.get("recipientMailAddress") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen Empfänger aus!"));
      }

      if (fieldValues.get("subject") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen Betreff aus!"));
      }

      if (hasCC && fieldValues.get("ccMailAddresses") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen CC-Empfänger aus!"));
      }

      if (hasBCC && fieldValues.get("bccMailAddresses") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen BCC-Empfänger aus!"));
      }

      if (hasHTMLContent && fieldValues.get("htmlContent") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen HTML-Text aus!"));
      }

      if (hasUnformattedContent && fieldValues.get("unformattedContent") == null) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen unformatierten Text aus!"));
      }

      if (hasAttachment) {
         checkAttachments(errorMessages);
      }
   }

   /**
    * Adds a single message and returns when the list is empty. Otherwise it adds one message per
    * attachment that lacks its filename or content, so two incomplete attachments yield the same
    * text twice.
    */
   private void checkAttachments(List<Data> errorMessages) {
      if (attachments.isEmpty()) {
         errorMessages.add(UIText.DE("Bitte wählen Sie einen Anhang aus!"));
         return;
      }

      for (AttachmentContainer container : attachments) {
         if (container.getFilename() == null || container.getContent() == null) {
            errorMessages.add(UIText.DE("Bitte wählen Sie für jeden Anhang einen Dateinamen und den Inhalt aus!"));
         }
      }
   }

   /**
    * Clears every reference to the killed node in the field map and in the attachment containers,
    * firing nodeChanged once per cleared reference, and then lets the superclass handle the rest.
    */
   @Override
   public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
      for (Map.Entry<String, FieldValueElement> entry : fieldValues.entrySet()) {
         if (Util.equals(node, entry.getValue())) {
            // put on a key already in the map only replaces its value and leaves the map's
            // structure unchanged, so the entry-set iteration carries on.
            fieldValues.put(entry.getKey(), null);
            nodeChanged(context);
         }
      }
      for (AttachmentContainer container : attachments) {
         if (Util.equals(node, container.getFilename())) {
            container.setFilename(null);
            nodeChanged(context);
         } else if (Util.equals(node, container.getContent())) {
            container.setContent(null);
            nodeChanged(context);
         }
      }
      super.nodeKilled(context, node, parent);
   }

   @Override
   public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
      for (FieldValueElement field : fieldValues.values()) {
         if (Util.equals(subject, field) && !Util.equals(((InputFieldElement) subject).getDataTypeBuilder()
               .getDataType().getBaseDataType(), VarChar.TYPE)) {
            // Felder mit anderem Datentyp als Text bleiben unverändert
         }
      }

      super.subjectChanged(context, subject);
   }

   /**
    * Looks up the seven field keys and adds the results, plus the filename and content of each
    * attachment, to the observed set, on top of what the superclass registers.
    */
   @Override
   public void register(Set<DOMNodeListener.Subject> observed) {
      super.register(observed);

      observed.add(fieldValues.get("senderMailAddress"));
      observed.add(fieldValues.get("recipientMailAddress"));
      observed.add(fieldValues.get("ccMailAddresses"));
      observed.add(fieldValues.get("bccMailAddresses"));
      observed.add(fieldValues.get("subject"));
      observed.add(fieldValues.get("htmlContent"));
      observed.add(fieldValues.get("unformattedContent"));

      for (AttachmentContainer attachment : attachments) {
         observed.add(attachment.getFilename());
         observed.add(attachment.getContent());
      }
   }

   /**
    * TaskElement.createTask wraps the returned task in its error handling.
    */
   @Override
   protected Task doCreateTask(ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
      return new SendEMailTask(logger, this);
   }

   @Override
   protected Symbol doGetSymbol() {
      return Symbol.MAIL_16;
   }

   @Override
   protected DOMVersion doGetLeastAvailableElementVersion() {
      return DOMVersion.V2013_2;
   }

   /**
    * Each reference id is an optional attribute. For each one present, a setter is registered with
    * the handler, and the map entry is written only when the handler calls setReference with the
    * node, so until then the key is absent. Attribute names differ from the map keys
    * (ccRecipientElementID feeds ccMailAddresses, for example) and must stay paired with
    * doFillXMLElement.
    */
   private void readReferences(DOMImportExportHandler importExportHandler, LNElement source) {
      UUID senderId = XMLUtil.getUUIDOrNull(source, "senderElementID");
      UUID recipientId = XMLUtil.getUUIDOrNull(source, "recipientElementID");
      UUID ccId = XMLUtil.getUUIDOrNull(source, "ccRecipientElementID");
      UUID bccId = XMLUtil.getUUIDOrNull(source, "bccRecipientElementID");
      UUID subjectId = XMLUtil.getUUIDOrNull(source, "subjectElementID");
      UUID HTMLContentId = XMLUtil.getUUIDOrNull(source, "htmlContentElementID");
      UUID unformattedContentId = XMLUtil.getUUIDOrNull(source, "unformattedContentElementID");

      if (senderId != null) {
         importExportHandler.addReferenceSetter(senderId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               // The cast expects the node for this id to be a FieldValueElement; any other node
               // type throws ClassCastException here.
               fieldValues.put("senderMailAddress", (FieldValueElement) node);
            }
         });
      }

      if (recipientId != null) {
         importExportHandler.addReferenceSetter(recipientId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               fieldValues.put("recipientMailAddress", (FieldValueElement) node);
            }
         });
      }

      if (ccId != null) {
         importExportHandler.addReferenceSetter(ccId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               fieldValues.put("ccMailAddresses", (FieldValueElement) node);
            }
         });
      }

      if (bccId != null) {
         importExportHandler.addReferenceSetter(bccId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               fieldValues.put("bccMailAddresses", (FieldValueElement) node);
            }
         });
      }

      if (subjectId != null) {
         importExportHandler.addReferenceSetter(subjectId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               fieldValues.put("subject", (FieldValueElement) node);
            }
         });
      }

      if (HTMLContentId != null) {
         importExportHandler.addReferenceSetter(HTMLContentId, new DOMImportExportHandler.DefaultReferenceSetter() {
            public void setReference(DOMNode node) {
               fieldValues.put("htmlContent", (FieldValueElement) node);
            }
         });
      }

      if (unformattedContentId != null) {
         importExportHandler.addReferenceSetter(unformattedContentId, new DOMImportExportHandler.DefaultReferenceSetter
               () {
            public void setReference(DOMNode node) {
               fieldValues.put("unformattedContent", (FieldValueElement) node);
            }
         });
      }

      // A missing flag attribute reads as false, so a source without these attributes yields an
      // element with only the mandatory parts enabled.
      hasCC = XMLUtil.getBoolean(source, "hasCC", false);
      hasBCC = XMLUtil.getBoolean(source, "hasBCC", false);
      hasHTMLContent = XMLUtil.getBoolean(source, "hasHTMLContent", false);
      hasUnformattedContent = XMLUtil.getBoolean(source, "hasUnformattedContent", false);
      hasAttachment = XMLUtil.getBoolean(source, "hasAttachment", false);

      // Attachments are read regardless of hasAttachment, so children present in the source are
      // kept even when the flag is false.
      readAttachments(importExportHandler, source);
   }

   /**
    * Builds one empty container per attachment child, in document order, and adds it at once. The
    * setters fill its filename and content later, and an absent id leaves that slot null.
    */
   private void readAttachments(DOMImportExportHandler importExportHandler, LNElement source) {
      List<LNElement> children = (List<LNElement>) (List) source.getChildren("attachment");

      for (LNElement attachmentSource : children) {
         // Declared final so the anonymous setters below can capture it. It is created inside the
         // loop so each child gets its own container.
         final AttachmentContainer attachmentContainer = new AttachmentContainer(null, null);
         UUID filenameId = XMLUtil.getUUIDOrNull(attachmentSource, "attachmentFilenameElementID");
         UUID contentId = XMLUtil.getUUIDOrNull(attachmentSource, "attachmentContentElementID");

         if (filenameId != null) {
            importExportHandler.addReferenceSetter(filenameId, new DOMImportExportHandler.DefaultReferenceSetter() {
               public void setReference(DOMNode node) {
                  attachmentContainer.setFilename((FieldValueElement) node);
               }
            });
         }

         if (contentId != null) {
            importExportHandler.addReferenceSetter(contentId, new DOMImportExportHandler.DefaultReferenceSetter() {
               public void setReference(DOMNode node) {
                  attachmentContainer.setContent((FieldValueElement) node);
               }
            });
         }

         attachments.add(attachmentContainer);
      }
   }

   /**
    * Returns the element stored under key, or null. An unknown key is first inserted with a null
    * value, so even a lookup adds the key to the map.
    */
   public FieldValueElement getFieldValueElement(String key) {
      if (!fieldValues.containsKey(key)) {
         fieldValues.put(key, null);
      }
      return fieldValues.get(key);
   }

   public boolean hasCC() {
      return hasCC;
   }

   public boolean hasBCC() {
      return hasBCC;
   }

   public boolean hasHTMLContent() {
      return hasHTMLContent;
   }

   public boolean hasUnformattedContent() {
      return hasUnformattedContent;
   }

   public boolean hasAttachment() {
      return hasAttachment;
   }

   public List<AttachmentContainer> getAttachments() {
      return attachments;
   }

   /**
    * Stores value under key and fires nodeChanged only when it differs from what is stored.
    * Example: if subject is not yet in the map, it is first added as null. Setting an element then
    * finds that entry, sees that null differs, stores the element and fires once; setting null
    * instead leaves just the null entry and fires nothing.
    */
   private void setFieldValueElement(DOMUIContext uiContext, String key, FieldValueElement value) {
      if (!fieldValues.containsKey(key)) {
         fieldValues.put(key, null);
      }

      for (Map.Entry<String, FieldValueElement> entry : fieldValues.entrySet()) {
         // Keys are unique, so at most one entry matches and nodeChanged fires at most once per
         // call.
         if (Util.equals(key, entry.getKey()) && !Util.equals(entry.getValue(), value)) {
            fieldValues.put(entry.getKey(), value);
            nodeChanged(uiContext);
         }
      }
   }

   private void setHasCC(DOMUIContext uiContext, boolean newHasCC) {
      // Util.equals compares the autoboxed flags. Setting the value already held does nothing, so
      // repeated UI writes of the same flag do not mark the node changed.
      if (!Util.equals(hasCC, newHasCC)) {
         hasCC = newHasCC;
         nodeChanged(uiContext);
      }
   }

   private void setHasBCC(DOMUIContext uiContext, boolean newHasBCC) {
      if (!Util.equals(hasBCC, newHasBCC)) {
         hasBCC = newHasBCC;
         nodeChanged(uiContext);
      }
   }

   private void setHasHTMLContent(DOMUIContext uiContext, boolean newHasHTMLContent) {
      if (!Util.equals(hasHTMLContent, newHasHTMLContent)) {
         hasHTMLContent = newHasHTMLContent;
         nodeChanged(uiContext);
      }
   }

   private void setHasUnformattedContent(DOMUIContext uiContext, boolean newHasUnformattedContent) {
      if (!Util.equals(hasUnformattedContent, newHasUnformattedContent)) {
         hasUnformattedContent = newHasUnformattedContent;
         nodeChanged(uiContext);
      }
   }

   /**
    * Switching attachments off also empties the list, so their references are dropped and no
    * longer written by doFillXMLElement. Switching on adds no attachment, so validateNode reports
    * an empty list until one is added.
    */
   private void setHasAttachment(DOMUIContext uiContext, boolean newHasAttachment) {
      if (!Util.equals(hasAttachment, newHasAttachment)) {
         hasAttachment = newHasAttachment;
         if (!hasAttachment) {
            attachments.clear();
         }
         nodeChanged(uiContext);
      }
   }

   /**
    * Writes each field reference as an element ID attribute only when it is set, so on reading
    * readReferences finds no attribute and registers no setter for it. The five flags are always
    * written.
    */
   @Override
   protected void doFillXMLElement(LNElement destination) {
      super.doFillXMLElement(destination);

      if (fieldValues.get("senderMailAddress") != null) {
         destination.setAttribute("senderElementID", XMLUtil.toString(fieldValues.get("senderMailAddress")
               .getElementID()));
      }

      if (fieldValues.get("recipientMailAddress") != null) {
         destination.setAttribute("recipientElementID", XMLUtil.toString(fieldValues.get("recipientMailAddress")
               .getElementID()));
      }

      if (fieldValues.get("ccMailAddresses") != null) {
         destination.setAttribute("ccRecipientElementID", XMLUtil.toString(fieldValues.get("ccMailAddresses")
               .getElementID()));
      }

      if (fieldValues.get("bccMailAddresses") != null) {
         destination.setAttribute("bccRecipientElementID", XMLUtil.toString(fieldValues.get("bccMailAddresses")
               .getElementID()));
      }

      if (fieldValues.get("subject") != null) {
         destination.setAttribute("subjectElementID", XMLUtil.toString(fieldValues.get("subject")
               .getElementID()));
      }

      if (fieldValues.get("htmlContent") != null) {
         destination.setAttribute("htmlContentElementID", XMLUtil.toString(fieldValues.get("htmlContent")
               .getElementID()));
      }

      if (fieldValues.get("unformattedContent") != null) {
         destination.setAttribute("unformattedContentElementID", XMLUtil.toString(fieldValues.get("unformattedContent")
               .getElementID()));
      }

      destination.setAttribute("hasCC", XMLUtil.toString(hasCC));
      destination.setAttribute("hasBCC", XMLUtil.toString(hasBCC));
      destination.setAttribute("hasHTMLContent", XMLUtil.toString(hasHTMLContent));
      destination.setAttribute("hasUnformattedContent", XMLUtil.toString(hasUnformattedContent));
      destination.setAttribute("hasAttachment", XMLUtil.toString(hasAttachment));

      // Writes one attachment child per container in list order, which readAttachments reproduces
      // as the same order.
      for (AttachmentContainer attachment : attachments) {
         LNElement attachmentSource = new LNElement("attachment");
         // fehlende Referenzen werden beim Einlesen als nicht gesetzt behandelt
         if (attachment.getFilename() != null) {
            attachmentSource.setAttribute("attachmentFilenameElementID", XMLUtil.toString(attachment.getFilename()
                  .getElementID()));
         }
         if (attachment.getContent() != null) {
            attachmentSource.setAttribute("attachmentContentElementID", XMLUtil.toString(attachment.getContent()
                  .getElementID()));
         }
         destination.addChild(attachmentSource);
      }
   }

   /**
    * Routes UI properties to the operations below. The seven field keys share one
    * FieldValueOperation, which receives the key and uses it directly on the map, so each constant
    * must equal the key used in fieldValues, readReferences, validateNode and doFillXMLElement.
    */
   public static class EditController extends AbstractConnectionTaskElementEditController<SendEMailTaskElement> {
      public static final String SENDER_MAIL_ADRESS = "senderMailAddress";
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
      public static final String ATTACHMENTS = "attachments";

      protected EditController(SendEMailTaskElement taskElement) {
         super(taskElement);

         registerEditControllerOperation(Arrays.asList(SENDER_MAIL_ADRESS, RECIPIENT_MAIL_ADDRESS,
               CC_MAIL_ADDRESSES, BCC_MAIL_ADDRESSES, SUBJECT, HTML_CONTENT, UNFORMATTED_CONTENT),
               new FieldValueOperation());

         registerEditControllerOperation(HAS_CC, new HasCCOperation());
         registerEditControllerOperation(HAS_BCC, new HasBCCOperation());
         registerEditControllerOperation(HAS_HTML_CONTENT, new HasHTMLContentOperation());
         registerEditControllerOperation(HAS_UNFORMATTED_CONTENT, new HasUnformattedContentOperation());
         registerEditControllerOperation(HAS_ATTACHMENT, new HasAttachmentOperation());
         registerEditControllerOperation(ATTACHMENTS, new AttachmentsOperation());
      }
   }

   /**
    * Holds one attachment as a pair of field elements, one for the file name and one for the
    * content. Either may be null while unset or after nodeKilled cleared it, which
    * checkAttachments then reports.
    */
   public static class AttachmentContainer {
      private FieldValueElement filename;
      private FieldValueElement content;

      public AttachmentContainer(FieldValueElement filename, FieldValueElement content) {
         this.filename = filename;
         this.content = content;
      }

      public FieldValueElement getContent() {
         return content;
      }

      public void setContent(@Nullable FieldValueElement content) {
         this.content = content;
      }

      public FieldValueElement getFilename() {
         return filename;
      }

      public void setFilename(@Nullable FieldValueElement filename) {
         this.filename = filename;
      }
   }

   /**
    * Never forces a property and passes the key straight through, so one instance serves all seven
    * field keys; setValue reports only the key it was given.
    */
   private static class FieldValueOperation implements AbstractDOMEditController.EditControllerOperation<SendEMailTaskElement,
         FieldValueElement>{
      @Override
      public boolean isForcedProperty(SendEMailTaskElement element, String property) {
         return false;
      }

      @Override
      public List<String> setValue(DOMUIContext uiContext, String key, SendEMailTaskElement element,
                                   FieldValueElement value) {
         element.setFieldValueElement(uiContext, key, value);
         return Collections.singletonList(key);
      }

      @Override
      public FieldValueElement getValue(DOMUIContext uiContext, String key, SendEMailTaskElement element) {
         return element.getFieldValueElement(key);
      }
   }

   private static class HasCCOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTaskElement, Boolean> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element, Boolean value) {
         // The Boolean is unboxed for the call, so a null value throws NullPointerException. The
         // same holds for the other flag operations below.
         element.setHasCC(uiContext, value);
         return Collections.singletonList(EditController.HAS_CC);
      }

      @Override
      protected Boolean getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.hasCC();
      }
   }

   private static class HasBCCOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTaskElement, Boolean> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element, Boolean value) {
         element.setHasBCC(uiContext, value);
         return Collections.singletonList(EditController.HAS_BCC);
      }

      @Override
      protected Boolean getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.hasBCC();
      }
   }

   private static class HasHTMLContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTaskElement, Boolean> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element, Boolean value) {
         element.setHasHTMLContent(uiContext, value);
         return Collections.singletonList(EditController.HAS_HTML_CONTENT);
      }

      @Override
      protected Boolean getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.hasHTMLContent();
      }
   }

   private static class HasUnformattedContentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTaskElement,
         Boolean> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element, Boolean value) {
         element.setHasUnformattedContent(uiContext, value);
         return Collections.singletonList(EditController.HAS_UNFORMATTED_CONTENT);
      }

      @Override
      protected Boolean getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.hasUnformattedContent();
      }
   }

   private static class HasAttachmentOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SendEMailTaskElement, Boolean> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element, Boolean value) {
         element.setHasAttachment(uiContext, value);
         // Also reports ATTACHMENTS, because switching the flag off clears the attachment list as
         // well.
         return Arrays.asList(EditController.HAS_ATTACHMENT, EditController.ATTACHMENTS);
      }

      @Override
      protected Boolean getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.hasAttachment();
      }
   }

   /**
    * setValue does not use the given list. getValue hands out the element's own list, so edits are
    * made on it directly, and this call only signals the change and reports ATTACHMENTS.
    */
   private static class AttachmentsOperation
         extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<SendEMailTaskElement, List<AttachmentContainer>> {
      @Override
      protected List<String> setValue(DOMUIContext uiContext, SendEMailTaskElement element,
                                      List<AttachmentContainer> value) {
         element.nodeChanged(uiContext);
         return Collections.singletonList(EditController.ATTACHMENTS);
      }

      @Override
      protected List<AttachmentContainer> getValue(DOMUIContext uiContext, SendEMailTaskElement element) {
         return element.getAttachments();
      }
   }
}
