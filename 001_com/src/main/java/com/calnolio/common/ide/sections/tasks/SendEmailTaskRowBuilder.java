/*
 * Lays out the e-mail task's configuration rows. Sender, recipient and subject are mandatory
 * references; CC, BCC, HTML text and plain text are optional ones; a heading row and an
 * attachments block follow. Each reference row is a field picker bound to one section-model key
 * and filtered by data type through the context's node resolver. The attachments block pairs a
 * Bool checkbox with a list editor whose rows hold a name field and a binary field, and a property
 * listener shows the list only while the flag is true. Nested model and column classes translate
 * between the editor's cells and the task node's attachment entries.
 */
package com.calnolio.common.ide.sections.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.email.EMailProperties;
import com.calnolio.common.ide.nodes.tasks.email.SendEmailTaskNode;
import com.calnolio.common.ide.nodes.tasks.email.SendEmailTaskNode.AttachmentEntry;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.NodeReferencePanel.NodeReferencePanelMode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * This row builder creates the rows of the send e-mail task: references for sender, recipients,
 * subject and texts, and a list of fields that supply the attachments.
 */
public class SendEmailTaskRowBuilder implements RowBuilder {

	/**
	 * Shared instance; create keeps no state in fields.
	 */
	public static final RowBuilder ROW_BUILDER = new SendEmailTaskRowBuilder();

	@Override
	public void create(IDERowPanel detailPanelTab, IDEContext context, IDEDPSectionModel sectionModel) {

		// Each of the three chains below sets its own key and type filter before build. Mode,
		// model and node class come from this shared setup.
		NodeReferencePanel.Builder commonBuilder = new NodeReferencePanel.Builder(NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
				.model(sectionModel)
				.nodeClasses(IDEFieldNode.class);

		NodeReferencePanel senderReferencePanel = commonBuilder
				.key("keyTaskSenderReferenceProperty")
				.nodeConstraint(IDEPredicates.filterDataType(context.getExternalAccessManager().getNodeResolver(), EMailAddress.TYPE))
				.build(context);

		NodeReferencePanel recipientReferencePanel = commonBuilder
				.key("keyTaskRecipientReferenceProperty")
				.nodeConstraint(IDEPredicates.filterDataTypes(context.getExternalAccessManager().getNodeResolver(), EMailProperties.VALID_DATATYPES_FOR_RECIPIENT_FIELDS))
				.build(context);

		NodeReferencePanel subjectReferencePanel = commonBuilder
				.key("keyTaskSubjectReferenceProperty")
				.nodeConstraint(IDEPredicates.filterDataTypes(context.getExternalAccessManager().getNodeResolver(), Arrays.asList(VarChar.TYPE, Text.TYPE)))
				.build(context);

		// The tab receives the rows in the order of these calls.
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Absender:")), new DefaultMainComponent(senderReferencePanel), FormAlignment.WEST);
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Empfänger:")), new DefaultMainComponent(recipientReferencePanel), FormAlignment.WEST);
		// CC and BCC accept the same recipient data types as the mandatory recipient field but use
		// OPTIONAL mode, inside a panel that stretches the picker.
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("CC:")), new DefaultMainComponent(
				createOptionalReferencePanel(context, sectionModel, "keyTaskCCRecipientReferenceProperty", EMailProperties.VALID_DATATYPES_FOR_RECIPIENT_FIELDS)
		), FormAlignment.WEST);
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("BCC:")), new DefaultMainComponent(
				createOptionalReferencePanel(context, sectionModel, "keyTaskBCCRecipientReferenceProperty", EMailProperties.VALID_DATATYPES_FOR_RECIPIENT_FIELDS)
		), FormAlignment.WEST);

		// A null label makes a receiving tab such as the basic configuration tab add a spanned
		// row, so the menu label sits as a heading above the content rows.
		detailPanelTab.addRow(null, new DefaultMainComponent(LNLabel.createMenuLabel(UIText.DE("Inhalt:"), true)), FormAlignment.WEST);

		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Betreff:")), new DefaultMainComponent(subjectReferencePanel), FormAlignment.WEST);
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("HTML-Text:")), new DefaultMainComponent(
				createOptionalReferencePanel(context, sectionModel, "keyTaskHTMLTextReferenceProperty", EMailProperties.VALID_DATATYPES_FOR_TEXT_FIELDS)
		), FormAlignment.WEST);
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Unformatierter Text:")), new DefaultMainComponent(
				createOptionalReferencePanel(context, sectionModel, "keyTaskUnformattedTextReferenceProperty", EMailProperties.VALID_DATATYPES_FOR_TEXT_FIELDS)
		), FormAlignment.WEST);
		// This row uses NORTHWEST instead of WEST because it holds a checkbox and a list editor
		// that can make it taller than the single-picker rows.
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Anhang:")), new DefaultMainComponent(createAttachmentsPanel(context, sectionModel)), FormAlignment.NORTHWEST);
	}

	private InnerFormPanel createAttachmentsPanel(IDEContext context, IDEDPSectionModel sectionModel) {
		// checkbox for the attachment flag
		PanelDataField attachmentFlagPanelDataField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		attachmentFlagPanelDataField.setModelAndKey(sectionModel, "keyTaskAttachmentListFlagProperty");

		// list of attachments
		AttachmentListEditorModel listEditorModel = new AttachmentListEditorModel((SendEmailTaskNode) sectionModel.getCurrentNode(), context, sectionModel, "keyTaskAttachmentListProperty");
		ListEditor attachmentListEditor = new ListEditor(listEditorModel);

		InnerFormPanel attachmentsPanel = new InnerFormPanel();
		FormLayout attachmentsLayout = FormLayout.createEmbeddedDefault(attachmentsPanel);
		// The checkbox goes in column 0. The list editor goes in column 1, where it fills
		// horizontally and takes any spare width.
		attachmentsLayout.add(0, 0, attachmentFlagPanelDataField, FormAlignment.NORTHWEST);
		attachmentsLayout.add(1, 0, attachmentListEditor, FormAlignment.HORIZONTAL_FILL);
		attachmentsLayout.addColumnToFillIfSpaceAvailable(attachmentListEditor);

		// set visibility of the list editor
		boolean isAttachmentListVisible = ((Bool) attachmentFlagPanelDataField.getData()).isTrue();
		attachmentListEditor.setVisible(isAttachmentListVisible);
		// The listener sits on the section model's property change facade, so any change to this
		// key, not only one made through the checkbox, shows or hides the list.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyTaskAttachmentListFlagProperty",
				event -> attachmentListEditor.setVisible(((Bool) event.getNewValue()).booleanValue()));

		return attachmentsPanel;
	}

	/**
	 * Builds an OPTIONAL field picker for one key, limited to the given data types, and wraps it
	 * in its own panel. The panel's only column fills spare width, so the picker stretches across
	 * the row.
	 */
	private InnerFormPanel createOptionalReferencePanel(IDEContext context, IDEDPSectionModel sectionModel, String key, List<DataType> dataTypes) {
		NodeReferencePanel referencePanel = new NodeReferencePanel.Builder(NodeReferencePanelMode.OPTIONAL, NodeClassType.FIELD)
				.modelAndKey(sectionModel, key)
				.nodeClasses(IDEFieldNode.class)
				.nodeConstraint(IDEPredicates.filterDataTypes(context.getExternalAccessManager().getNodeResolver(), dataTypes))
				.build(context);

		InnerFormPanel optionalPanel = new InnerFormPanel();
		FormLayout optionalLayout = FormLayout.createEmbeddedDefault(optionalPanel);
		optionalLayout.add(0, 0, referencePanel, FormAlignment.HORIZONTAL_FILL);
		optionalLayout.addColumnToFillIfSpaceAvailable(referencePanel);
		return optionalPanel;
	}

	/**
	 * List-editor model for the task's attachment entries. Existing rows are read from the task
	 * node, and new rows start from a name field chosen in the empty row.
	 */
	private static class AttachmentListEditorModel extends AbstractIDEListEditorModel<AttachmentEntry> {

		private final LNCellFormat masterCellFormat;
		private final SendEmailTaskNode taskNode;

		private AttachmentListEditorModel(SendEmailTaskNode taskNode, IDEContext context, IDEDPSectionModel sectionModel, String modelKey) {
			// Builds two reference cell formats, one filtered to VarChar for the name column and
			// one to Binary for the file column, and passes both to the full constructor.
			this(taskNode, context, sectionModel, modelKey, createReferenceCellFormat(context, VarChar.TYPE, sectionModel.getCurrentNode()), createReferenceCellFormat(context, Binary.TYPE, sectionModel.getCurrentNode()));
		}

		private AttachmentListEditorModel(SendEmailTaskNode taskNode, IDEContext context, IDEDPSectionModel sectionModel, String modelKey, LNCellFormat masterCellFormat, LNCellFormat binaryCellFormat) {
			super(context, sectionModel, modelKey, 0, new AttachmentNameColumn(context, masterCellFormat, taskNode), new AttachmentFileColumn(context, binaryCellFormat, taskNode));
			// The name-column format is also kept here, so the empty row's master cell uses the
			// same VarChar-filtered editor.
			this.masterCellFormat = masterCellFormat;
			this.taskNode = taskNode;
		}

		private static LNCellFormat createReferenceCellFormat(IDEContext context, DataType dataType, IDENode currentNode) {
			LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			// Each format gets a node-reference editor that offers only FIELD nodes of the given
			// data type. The current node is passed to that editor.
			cellFormat.setCellEditor(new IDENodeReferenceCellEditor(context, Collections.singletonList(NodeClassType.FIELD), IDEPredicates.filterDataType(context.getExternalAccessManager().getNodeResolver(), dataType), currentNode));
			return cellFormat;
		}

		@Override
		protected AttachmentEntry createNewRowObject(int i, Object obj) {
			// obj is the value chosen in the empty row's master cell and must be an IDEFieldNode.
			// The entry is created against the task node, and its final constructor argument is
			// null.
			return new AttachmentEntry(taskNode, getIDEContext().getExternalAccessManager().getNodeResolver(), (IDEFieldNode) obj, null);
		}

		@Override
		protected AttachmentEntry createCopy(AttachmentEntry originalRowObject) {
			// Copies go through AttachmentEntry.copy, which receives the node resolver.
			return AttachmentEntry.copy(originalRowObject, getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object nameObj) {
			for (AttachmentEntry entry : taskNode.getAttachmentEntryList()) {
				IDEFieldNode assignedNode = entry.getNameReference().getNode(getIDEContext().getExternalAccessManager().getNodeResolver());
				if (assignedNode != null && assignedNode.equals(nameObj)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns the VarChar-filtered format from the first constructor for the empty row's name
		 * cell.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return masterCellFormat;
		}
	}

	/**
	 * Shows and edits the field node that each entry's name reference points to.
	 */
	private static class AttachmentNameColumn implements Column<AttachmentEntry> {

		private final IDEContext context;
		private final LNCellFormat cellFormat;
		private final SendEmailTaskNode node;

		protected AttachmentNameColumn(IDEContext context, LNCellFormat cellFormat, SendEmailTaskNode node) {
			this.context = context;
			this.cellFormat = cellFormat;
			this.node = node;
		}

		@Override
		public Object getValue(AttachmentEntry rowObject, int index) {
			// The node is resolved on every read and may be null, as the insertability check also
			// allows.
			return rowObject.getNameReference().getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(AttachmentEntry rowObject, Object newValue, int index) {
      // Only an IDEFieldNode or null passes, and null clears the reference. Any other value
      // returns false without touching the entry. Otherwise the result is whatever setNewNode
      // reports, with the task node as its third argument.
      boolean success = newValue instanceof IDEFieldNode || newValue == null;
      return success &&
          rowObject.getNameReference().setNewNode((IDEFieldNode) newValue, context.getExternalAccessManager().getNodeResolver(), node);
		}

		@Override
		public LNCellFormat getCellFormat(AttachmentEntry rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Name");
		}

		@Override
		public LNTableCellType getCellType(AttachmentEntry rowObject) {
			return LNTableCellType.createUnique();
		}
	}

	/**
	 * Works like the name column but reads and sets each entry's binary reference, using the
	 * Binary-filtered format.
	 */
	private static class AttachmentFileColumn implements Column<AttachmentEntry> {

		private final IDEContext context;
		private final LNCellFormat cellFormat;
		private final SendEmailTaskNode node;

		AttachmentFileColumn(IDEContext context, LNCellFormat cellFormat, SendEmailTaskNode node) {
			this.context = context;
			this.cellFormat = cellFormat;
			this.node = node;
		}

		@Override
		public Object getValue(AttachmentEntry rowObject, int index) {
			return rowObject.getBinaryReference().getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(AttachmentEntry rowObject, Object newValue, int index) {
      // Uses the same rule as the name column: an IDEFieldNode or null goes on to setNewNode, and
      // any other value returns false.
      boolean success = newValue instanceof IDEFieldNode || newValue == null;
      return success &&
          rowObject.getBinaryReference().setNewNode((IDEFieldNode) newValue, context.getExternalAccessManager().getNodeResolver(), node);
		}

		@Override
		public LNCellFormat getCellFormat(AttachmentEntry rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Datei");
		}

		@Override
		public LNTableCellType getCellType(AttachmentEntry rowObject) {
			return LNTableCellType.createUnique();
		}
	}
}
