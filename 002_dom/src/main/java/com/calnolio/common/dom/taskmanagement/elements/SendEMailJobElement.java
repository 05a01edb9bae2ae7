/*
 * Holds an e-mail job's recipient list, subject and rich-text content, and moves them between the
 * element's XML, the edit controller and the parameters handed to execution. On import, the
 * constructor reads recipients, subject and content from the XML element, then takes the
 * activation flag from the import handler's execution properties map. Edits go through the nested
 * edit controller, which routes each property name to a private setter. Content, subject and
 * recipient changes call nodeChanged. The activation flag only schedules revalidation. Validation
 * reports missing recipients, subject or content only while sending is activated.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Job element sending an e-mail to a set of recipients. The recipients and the e-mail's subject and content can be
 * set.
 */
public class SendEMailJobElement extends AbstractJobElement {

	// ----------------------------------- FIELDS -----------------------------------

	public static final String RECIPIENTS = "recipients";
	/**
	 * These keys name the edit-controller properties and the execution parameters, so both sides
	 * must use the same constants.
	 */
	public static final String SUBJECT = "subject";
	public static final String CONTENT = "content";
	/**
	 * This key is used as a controller property and as the lookup key in the execution properties
	 * map read by loadActivationState.
	 */
	public static final String EMAIL_ACTIVATED = "eMailActivated";

	private static final Data typeName = UIText.DE("E-Mail senden");

	/**
	 * Created in a field initializer, so both constructors get a controller bound to this instance
	 * before their bodies run.
	 */
	private SendEMailEditController editController = new SendEMailEditController(this);
	private List<String> recipients;
	private String subject;
	/**
	 * Starts as an empty document, but setContent stores null for empty input, so every reader of
	 * this field checks for null.
	 */
	private MediaDocument content = new MediaDocument();

	/**
	 * Whether sending e-mails is activated. The value is taken from the execution properties on import and is not
	 * stored in the element's XML; the element is only validated while it is activated.
	 */
	private boolean emailActivated = false;

	/**
	 * Registers the class with its German label and the shared task symbol as a creatable node
	 * type.
	 */
	static final DOMUserActions.NewNodeConfiguration<SendEMailJobElement> NEW_NODE_CONFIGURATION =
			new DOMUserActions.NewNodeConfiguration<SendEMailJobElement>(SendEMailJobElement.class, (Data) UIText
					.DE("E-Mail senden"), TASK_ELEMENT_SYMBOL);

	// ----------------------------------- CONSTRUCTORS -----------------------------------

	public SendEMailJobElement() {
		// A new element starts with no recipients and a null subject, which validation reports
		// once sending is activated.
		this.recipients = new ArrayList<String>();
	}

	public SendEMailJobElement(DOMImportExportHandler importHandler, LNElement xmlElement) {
		super(importHandler, xmlElement);
		// XML is read first and the activation flag second, because the flag is never written to
		// XML and comes only from the execution context.
		loadFromElement(xmlElement);
		loadActivationState(importHandler);
	}

	@Override
	public Map<String, Object> getExecutionParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The list is copied so later edits to the element's list do not change parameters already
		// handed out.
		parameters.put(RECIPIENTS, new ArrayList<String>(recipients));
		parameters.put(SUBJECT, subject);
		// When content was cleared to null, execution receives a fresh empty document instead of
		// null. Otherwise a new document is built from the current block children.
		MediaDocument newContent = content == null ? new MediaDocument()
				: MediaDocument.createMediaDocument(Arrays.asList(content.getBlockChildren()));
		parameters.put(CONTENT, newContent);
		return parameters;
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	@NotNull
	protected Data doGetTypeName() {
		return typeName;
	}

	@Override
	public Object getDataItem(DOMUIContext uiContext, int column) {
		return this;
	}

	@Override
	@NotNull
	public TextBlock getDebugDetails() {
		StringBuilder builder = new StringBuilder();
		builder.append("recipients: ").append(CollectionUtil.buildListString(recipients));
		builder.append("subject: ").append(subject);
		return TextBlock.safeValueOf(builder.toString());
	}

	@Override
	protected void doValidateNode(List<Data> messages) {
		// While deactivated, no messages are added, so an element with empty fields still passes
		// validation.
		if (emailActivated) {
			if (recipients == null || recipients.isEmpty()) {
				messages.add(UIText.DE("Bitte geben Sie einen Empfänger an."));
			}
			if (subject == null || subject.isEmpty()) {
				messages.add(UIText.DE("Bitte geben Sie einen Betreff an."));
			}
			if (content == null || content.isEmpty()) {
				messages.add(UIText.DE("Bitte geben Sie einen Inhalt an."));
			}
		}
	}

	@Override
	protected void doFillXMLElement(LNElement expElem) {
		super.doFillXMLElement(expElem);
		// Each recipient becomes its own child element with a name attribute. An empty list writes
		// no children, and loadFromElement then rebuilds an empty list.
		if (!recipients.isEmpty()) {
			for (String recipient : recipients) {
				LNElement recipientElem = new LNElement("recipient");
				recipientElem.setAttribute("name", XMLUtil.toString(recipient));
				expElem.addChild(recipientElem);
			}
		}
		// A null subject writes no attribute. On reload the subject then stays null, so the round
		// trip keeps it unset.
		if (subject != null) {
			expElem.setAttribute("subject", XMLUtil.toString(subject));
		}
		if (content != null) {
			// The content document is serialized to bytes, and loadFromElement reads those bytes
			// back with getByteArray and toMediaPart.
			expElem.setAttribute("content", XMLUtil.toString(MediaPartExternalizer.toByteArray(content)));
		}
	}

	@Override
	@NotNull
	protected JobPriority getJobPriority() {
		return JobPriority.DEFAULT;
	}

	private void loadFromElement(LNElement xmlElement) {
		this.recipients = new ArrayList<String>();
		// The children come back as a raw list, and the double cast retypes it as a list of
		// LNElement.
		List<LNElement> recipientElems = (List<LNElement>) (List) xmlElement.getChildren("recipient");
		for (LNElement recipient : recipientElems) {
			String recipientString = XMLUtil.getString(recipient, "name");
			this.recipients.add(recipientString);
		}
		// A missing attribute leaves subject null and content at its initial empty document.
		if (XMLUtil.containsAttribute(xmlElement, "subject")) {
			this.subject = XMLUtil.getString(xmlElement, "subject");
		}
		if (XMLUtil.containsAttribute(xmlElement, "content")) {
			byte[] mediaPartBytes = XMLUtil.getByteArray(xmlElement, "content");
			// The stored bytes must describe a MediaDocument, or this cast fails.
			this.content = (MediaDocument) MediaPartExternalizer.toMediaPart(mediaPartBytes);
		}
	}

	private void setRecipients(DOMUIContext uiContext, List<String> recipients) {
		// The given list reference is stored as is, and nodeChanged fires even when the list is
		// equal to the old one.
		this.recipients = recipients;
		nodeChanged(uiContext);
	}

	private void setSubject(DOMUIContext uiContext, String subject) {
		// An unchanged subject returns early, so no change notification is sent for a no-op edit.
		if (Util.equals(this.subject, subject)) {
			return;
		}
		this.subject = subject;
		nodeChanged(uiContext);
	}

	private void setContent(DOMUIContext uiContext, MediaDocument content) {
		// An empty document is normalized to null. For example, clearing the editor stores null,
		// export then omits the content attribute, and validation reports missing content. The
		// argument itself must not be null, because isEmpty is called on it.
		MediaDocument newValue = content.isEmpty() ? null : content;
		if (!Util.equals(this.content, newValue)) {
			this.content = newValue;
			nodeChanged(uiContext);
		}
	}

	private void setEMailActivated(DOMUIContext uiContext, boolean emailActivated) {
		// No nodeChanged here, since the flag is not part of the exported XML. Only validation
		// depends on it, so a revalidation is scheduled.
		this.emailActivated = emailActivated;
		uiContext.getNodeValidationManager().scheduleValidation(this);
	}

	private void loadActivationState(DOMImportExportHandler importHandler) {
		// The map value must be a Boolean or absent. When it is absent, the flag keeps its default
		// of false.
		Boolean isActivated =
				(Boolean) importHandler.getDOMExecutionContext().getExecutionPropertiesMap().get(EMAIL_ACTIVATED);
		if (isActivated != null) {
			this.emailActivated = isActivated;
		}
	}

	private static class SendEMailEditController extends JobElementEditController<SendEMailJobElement> {

		protected SendEMailEditController(SendEMailJobElement job) {
			super(job);
		}

		@Override
		protected Object doGetValue(DOMUIContext uiContext, SendEMailJobElement job, String propertyName) {
			if (Util.equals(propertyName, SendEMailJobElement.RECIPIENTS)) {
				// Returns the element's own list, not a copy.
				return job.recipients;
			} else if (Util.equals(propertyName, SendEMailJobElement.SUBJECT)) {
				return job.subject;
			} else if (Util.equals(propertyName, SendEMailJobElement.CONTENT)) {
				return job.content;
			} else if (Util.equals(propertyName, SendEMailJobElement.EMAIL_ACTIVATED)) {
				return job.emailActivated;
			}
			return super.doGetValue(uiContext, job, propertyName);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<String> doSetValue(DOMUIContext uiContext, SendEMailJobElement job, String propertyName,
				Object value) {
			// Each value is cast to the type its property stores. A value of another type fails
			// here with a ClassCastException.
			if (Util.equals(propertyName, SendEMailJobElement.RECIPIENTS)) {
				job.setRecipients(uiContext, (List<String>) value);
			} else if (Util.equals(propertyName, SendEMailJobElement.SUBJECT)) {
				job.setSubject(uiContext, (String) value);
			} else if (Util.equals(propertyName, SendEMailJobElement.CONTENT)) {
				job.setContent(uiContext, (MediaDocument) value);
			} else if (Util.equals(propertyName, SendEMailJobElement.EMAIL_ACTIVATED)) {
				job.setEMailActivated(uiContext, (Boolean) value);
			} else {
				return super.doSetValue(uiContext, job, propertyName, value);
			}
			// Reports only the property that was set. Unknown names are passed to the base
			// controller, which returns its own list.
			return Collections.singletonList(propertyName);
		}

		@Override
		public boolean doIsForcedProperty(String propertyName) {
			// Recipients and the activation flag are forced properties, in addition to those the
			// base controller forces.
			return Util.equals(propertyName, SendEMailJobElement.RECIPIENTS) || Util.equals(propertyName, SendEMailJobElement.EMAIL_ACTIVATED)
					|| super.doIsForcedProperty(propertyName);
		}
	}
}
