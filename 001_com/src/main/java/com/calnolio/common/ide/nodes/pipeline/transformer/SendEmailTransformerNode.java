/*
 * Configures a pipeline transformer step for sending email and keeps its settings. The settings
 * are: which input columns supply the sender, recipient, CC, BCC, subject, HTML and unformatted
 * text; five on/off flags; a list of attachment column pairs; and a reference to an SMTP
 * connection node. Edits arrive through the property change operations registered in
 * initEditControllerProperties, which read and write the node's maps and list through
 * package-private accessors. fillInAdditionalProperties writes the settings to a property map, and
 * loadState reads them back; the import constructor and reinitializeTransformer both use
 * loadState. When input columns disappear, or the referenced connection node is killed, renamed or
 * changed, stale settings are reset and validation is scheduled.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.SMTPConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.SendEmailTransformerConfigurationTab;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class SendEmailTransformerNode extends AbstractTransformerNode {

	/**
	 * Keys for the settings in the persisted property map, also used as the property names of
	 * change events and registered operations, so changing a value breaks loading of previously
	 * saved nodes.
	 */
	public static final String PROPERTY_SENDER_COLUMN = "keyTransformerSenderReferenceProperty";
	public static final String PROPERTY_RECIPIENT_COLUMN = "keyTransformerRecipientReferenceProperty";
	public static final String PROPERTY_CC_FLAG = "keyTransformerCCProperty";
	public static final String PROPERTY_CC_RECIPIENT_COLUMN = "keyTransformerCCRecipientReferenceProperty";
	public static final String PROPERTY_BCC_FLAG = "keyTransformerBCCProperty";
	public static final String PROPERTY_BCC_RECIPIENT_COLUMN = "keyTransformerBCCRecipientReferenceProperty";
	public static final String PROPERTY_SUBJECT_COLUMN = "keyTransformerSubjectReferenceProperty";
	public static final String PROPERTY_HTML_TEXT_FLAG = "keyTransformerHTMLTextProperty";
	public static final String PROPERTY_HTML_TEXT_COLUMN = "keyTransformerHTMLTextReferenceProperty";
	public static final String PROPERTY_UNFORMATTED_TEXT_FLAG = "keyTransformerUnformattedTextProperty";
	public static final String PROPERTY_UNFORMATTED_TEXT_COLUMN = "keyTransformerUnformattedTextReferenceProperty";
	public static final String PROPERTY_ATTACHMENT_LIST_FLAG = "keyTransformerAttachmentListFlagProperty";
	public static final String PROPERTY_ATTACHMENT_LIST = "keyTransformerAttachmentListProperty";
	public static final String PROPERTY_SMTP_CONNECTION = "keyTransformerSMTPConnectionProperty";

	/**
	 * Calls the superclass registration first, then adds one ColumnOperation per ColumnReference,
	 * one FlagOperation per EmailFlag, and one operation each for the attachment list and the SMTP
	 * connection.
	 */
	public static void initEditControllerProperties() {
		AbstractTransformerNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TRANSFORMER_NODE, SendEmailTransformerConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
		for (ColumnReference ref : ColumnReference.values()) {
			IDENodeEditController.registerPropertyChangeOperation(new ColumnOperation(ref));
		}
		for (EmailFlag flag : EmailFlag.values()) {
			IDENodeEditController.registerPropertyChangeOperation(new FlagOperation(flag));
		}
		IDENodeEditController.registerPropertyChangeOperation(new AttachmentListOperation());
		IDENodeEditController.registerPropertyChangeOperation(new SmtpConnectionOperation());
	}

	private final List<AttachmentEntry> attachmentEntries = new ArrayList<>();
	/**
	 * Both constructors put every ColumnReference key into this map, so get never returns null for
	 * a constant; Name.NIL marks a column that has not been chosen.
	 */
	private final Map<ColumnReference, Name> columnNames = new EnumMap<>(ColumnReference.class);
	/**
	 * Every EmailFlag key is present after construction and defaults to Bool.FALSE.
	 */
	private final Map<EmailFlag, Bool> flagValues = new EnumMap<>(EmailFlag.class);
	/**
	 * Not final because loadState replaces the reference object with a new one on import and on
	 * reinitialization.
	 */
	private NodeReference<ConnectionNode<SMTPConnectionConfig>> smtpConnectionReference;

	public SendEmailTransformerNode(IDEContext context, NewNodeConfigurationContainer newNodeProperties) {
		super(context, newNodeProperties, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
		// Defaults are filled first, so a new node starts with no columns chosen and every flag
		// off.
		for (ColumnReference ref : ColumnReference.values()) {
			columnNames.put(ref, Name.NIL);
		}
		for (EmailFlag flag : EmailFlag.values()) {
			flagValues.put(flag, Bool.FALSE);
		}
		smtpConnectionReference = new NodeReference<>(this);
	}

	public SendEmailTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
		// Defaults are set before loadState, which only overwrites entries whose keys are present
		// in the property map.
		for (ColumnReference ref : ColumnReference.values()) {
			columnNames.put(ref, Name.NIL);
		}
		for (EmailFlag flag : EmailFlag.values()) {
			flagValues.put(flag, Bool.FALSE);
		}
		loadState(properties, importHandler);
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		// Every column and flag is written, including NIL and FALSE defaults, so a later loadState
		// of this map restores the same state.
		smtpConnectionReference.fillPropertiesMap(PROPERTY_SMTP_CONNECTION, properties);
		for (ColumnReference ref : ColumnReference.values()) {
			properties.put(ref.getProperty(), columnNames.get(ref));
		}
		for (EmailFlag flag : EmailFlag.values()) {
			properties.put(flag.getProperty(), flagValues.get(flag));
		}
		// Attachments are stored as a data list of per-entry maps produced by
		// getPersistentRepresentation, the form loadState reads back.
		properties.put(
				PROPERTY_ATTACHMENT_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(attachmentEntries)
				.map(AttachmentEntry::getPersistentRepresentation))));
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TRANSFORMER_NODE;
	}

	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
			throws ScriptExecutionException {
		return new SendEmailDataRowTransformer(processLogger, this);
	}

	/**
	 * Returns the live list, not a copy; AttachmentListOperation copies it when reading and
	 * mutates it in place when writing.
	 */
	public List<AttachmentEntry> getAttachmentEntryList() {
		return attachmentEntries;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		// Only a killed node that is the referenced SMTP connection matters; the reference is
		// cleared by running a property change to null through the action handler, not by
		// assigning the field directly.
		if (smtpConnectionReference.pointsToNode(killContext.getDashboardDataKey())) {
			context.getActionHandler()
					.executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_SMTP_CONNECTION, null));
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		super.nodeKeyChanged(context, nodeKeyChangeContext);
		// A rename of the referenced connection node is carried into the stored reference through
		// a NodeKeyUpdateAction.
		if (smtpConnectionReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
			context.getActionHandler()
					.executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_SMTP_CONNECTION, nodeKeyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
		super.nodeChanged(context, node, propertyChangeEvent);
		// Only changes to the currently referenced node are examined, and the cast below relies on
		// that node being an SMTPConnectionNode.
		if (Util.equals(smtpConnectionReference.getNode(context.getExternalAccessManager().getNodeResolver()), node)) {
			IDEFieldNode fieldNode = ((SMTPConnectionNode) node).getConnectionFieldNode(context.getExternalAccessManager().getNodeResolver());
			// The reference is dropped when the connection has no field node, or when that field's
			// base data type no longer equals the type the connection node declares as necessary.
			if (fieldNode == null || fieldNode.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())
					.getBaseDataType() != ((SMTPConnectionNode) node).getNecessaryDataType()) {
				context.getActionHandler()
						.executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_SMTP_CONNECTION, null));
			}
		}
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Adds ConnectionNode so the SMTP connection reference can point to connection nodes.
		return NodeClassSet.of(super.getSupportedNodeClasses(), ConnectionNode.class);
	}

	@Override
	protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> properties) {
		// Clearing is required because loadState appends attachments; without it a reinitialized
		// node would hold duplicate entries.
		attachmentEntries.clear();
		loadState(properties, importHandler);
		// The attachment list event is deferred to the Swing event queue, with null as the old
		// value.
		LNSwingUtilities.invokeLater(() -> firePropertyChangeEvent(context, PROPERTY_ATTACHMENT_LIST, null, attachmentEntries));
	}

	@Override
	protected void doUpdateConfig(IDEContext context) {
		// Without input metadata no column is reset and no attachment is pruned. Example: if
		// SUBJECT named a column that has left the input, it becomes NIL, an event is fired for
		// its key, and validation is scheduled.
		ColumnMetaData inputMetaData = getInputMetaData();
		boolean invalidate = false;
		if (inputMetaData != null) {
			for (ColumnReference ref : ColumnReference.values()) {
				if (!inputMetaData.containsColumn(columnNames.get(ref))) {
					columnNames.put(ref, Name.NIL);
					invalidate = true;
					firePropertyChangeEvent(context, ref.getProperty(), null, Name.NIL);
				}
			}
		}
		// The null check short-circuits, so pruneAttachments is called only with non-null
		// metadata.
		boolean changeProperty = inputMetaData != null && pruneAttachments(inputMetaData);
		if (changeProperty) {
			firePropertyChangeEvent(context, PROPERTY_ATTACHMENT_LIST, null, attachmentEntries);
		}
		if (changeProperty || invalidate) {
			context.getNodeManager().scheduleValidation(this);
		}
	}

	Name getColumnName(ColumnReference columnReference) {
		return columnNames.get(columnReference);
	}

	NodeReference<ConnectionNode<SMTPConnectionConfig>> getSmtpConnectionReference() {
		return smtpConnectionReference;
	}

	Bool getFlag(EmailFlag flag) {
		return flagValues.get(flag);
	}

	/**
	 * Returns whether any attachment changed. An entry whose name column is missing is removed,
	 * and one whose binary column is missing keeps its name but gets a null binary column.
	 * Example: entries (A,B) and (C,D) with input columns A, C, D leave (A,null) and (C,D), and
	 * the method returns true.
	 */
	private boolean pruneAttachments(ColumnMetaData inputMetaData) {
		Iterator<AttachmentEntry> entryIterator = attachmentEntries.iterator();
		boolean changeProperty = false;
		while (entryIterator.hasNext()) {
			AttachmentEntry entry = entryIterator.next();
			if (!inputMetaData.containsColumn(entry.getNameColumn())) {
				entryIterator.remove();
				changeProperty = true;
			}
			if (!inputMetaData.containsColumn(entry.getBinaryColumn())) {
				entry.setBinaryColumn(null);
				changeProperty = true;
			}
		}
		return changeProperty;
	}

	private void loadState(Map<String, Data> properties, ImportHandler importHandler) {
		// A fresh reference object is created before being resolved by UUID from the stored
		// property.
		smtpConnectionReference = new NodeReference<>(this);
		smtpConnectionReference.initByUUID(importHandler, properties, PROPERTY_SMTP_CONNECTION, this);
		for (ColumnReference ref : ColumnReference.values()) {
			// A missing key falls back to the default, while a value of another data type fails
			// the cast.
			Name name = (Name) properties.get(ref.getProperty());
			columnNames.put(ref, name == null ? Name.NIL : name);
		}
		for (EmailFlag flag : EmailFlag.values()) {
			Bool bool = (Bool) properties.get(flag.getProperty());
			flagValues.put(flag, bool == null ? Bool.FALSE : bool);
		}
		// Each list element must be a ReadableDataMap; entries are appended after any existing
		// ones.
		ReadableDataList list = (ReadableDataList) properties.get(PROPERTY_ATTACHMENT_LIST);
		if (list != null) {
			for (Object o : list) {
				@SuppressWarnings("unchecked")
				ReadableDataMap<Text, Data> readableMap = (ReadableDataMap<Text, Data>) o;
				attachmentEntries.add(new AttachmentEntry(readableMap));
			}
		}
	}

	/**
	 * Returns true only when the name actually differs, so ColumnOperation can report unchanged
	 * values.
	 */
	private boolean setColumnName(ColumnReference columnReference, Name name) {
		if (!Util.equals(name, columnNames.get(columnReference))) {
			columnNames.put(columnReference, name);
			return true;
		} else {
			return false;
		}
	}

	private boolean setFlag(IDEContext context, EmailFlag flag, Bool value) {
		// Compares the boolean values, not the Bool instances, so setting an equal value is
		// reported as no change; value must not be null, which FlagOperation guarantees.
		if (flagValues.get(flag).booleanValue() != value.booleanValue()) {
			flagValues.put(flag, value);
			// Only switching a flag off has side effects: the column it enables is reset to NIL,
			// or, for the flag without a column, the attachment list is replaced by an empty list,
			// each as a separate property change action.
			if (!value.booleanValue()) {
				ColumnReference connectedIDEFieldType = flag.getConnectedIDEFieldType();
				if (connectedIDEFieldType != null) {
					context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, connectedIDEFieldType.getProperty(), Name.NIL));
				} else {
					context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_ATTACHMENT_LIST, new ArrayList<AttachmentEntry>()));
				}
				context.getNodeManager().scheduleValidation(this);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pairs each flag's property key with the column it enables; ATTACHMENT has no column and
	 * instead governs the attachment list in setFlag.
	 */
	enum EmailFlag {
		CC(PROPERTY_CC_FLAG, ColumnReference.CC_RECIPIENT), BCC(PROPERTY_BCC_FLAG, ColumnReference.BCC_RECIPIENT), HTML_TEXT(PROPERTY_HTML_TEXT_FLAG,
				ColumnReference.HTML_TEXT), UNFORMATTED_TEXT(PROPERTY_UNFORMATTED_TEXT_FLAG, ColumnReference.UNFORMATTED_TEXT), ATTACHMENT(
						PROPERTY_ATTACHMENT_LIST_FLAG, null);

		private final String property;
		private final ColumnReference connectedColumn;

		EmailFlag(String property, ColumnReference connectedColumn) {
			this.property = property;
			this.connectedColumn = connectedColumn;
		}

		public String getProperty() {
			return property;
		}

		public ColumnReference getConnectedIDEFieldType() {
			return connectedColumn;
		}
	}

	/**
	 * One constant per single-column setting, each carrying the property key used for storage,
	 * events and its ColumnOperation.
	 */
	enum ColumnReference {
		SENDER(PROPERTY_SENDER_COLUMN), RECIPIENT(PROPERTY_RECIPIENT_COLUMN), CC_RECIPIENT(PROPERTY_CC_RECIPIENT_COLUMN), BCC_RECIPIENT(
				PROPERTY_BCC_RECIPIENT_COLUMN), SUBJECT(PROPERTY_SUBJECT_COLUMN), HTML_TEXT(PROPERTY_HTML_TEXT_COLUMN), UNFORMATTED_TEXT(
						PROPERTY_UNFORMATTED_TEXT_COLUMN);

		private final String property;

		ColumnReference(String property) {
			this.property = property;
		}

		public String getProperty() {
			return property;
		}
	}

	/**
	 * Pairs two input column names stored under the keys name and binary; doUpdateConfig prunes an
	 * entry when either column leaves the input.
	 */
	public static class AttachmentEntry implements ComplexProperty<ReadableDataMap<Text, Data>> {

		private static final String NAME_KEY = "name";
		private static final String BINARY_KEY = "binary";

		private Name nameColumn;
		private Name binaryColumn;

		/**
		 * Builds a new entry holding the same two Name values.
		 */
		public static AttachmentEntry copy(AttachmentEntry attachmentEntry) {
			return new AttachmentEntry(attachmentEntry.nameColumn, attachmentEntry.binaryColumn);
		}

		public AttachmentEntry(Name nameColumn, Name binaryColumn) {
			this.nameColumn = nameColumn;
			this.binaryColumn = binaryColumn;
		}

		public AttachmentEntry(ReadableDataMap<Text, Data> map) {
			// A key absent from the unwrapped map leaves its field null.
			Map<?, ?> values = PropertyMapDataUtil.unwrapPropertyMap(map);
			this.nameColumn = (Name) values.get(NAME_KEY);
			this.binaryColumn = (Name) values.get(BINARY_KEY);
		}

		public Name getNameColumn() {
			return nameColumn;
		}

		public Name getBinaryColumn() {
			return binaryColumn;
		}

		/**
		 * Returns true only when the value changed; the same holds for setBinaryColumn.
		 */
		public boolean setNameColumn(Name nameColumn) {
			if (!Util.equals(nameColumn, this.nameColumn)) {
				this.nameColumn = nameColumn;
				return true;
			} else {
				return false;
			}
		}

		public boolean setBinaryColumn(Name binaryColumn) {
			if (!Util.equals(this.binaryColumn, binaryColumn)) {
				this.binaryColumn = binaryColumn;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void kill(IDEContext context) {
		}

		@Override
		public ReadableDataMap<Text, Data> getPersistentRepresentation() {
			Map<String, Data> map = new HashMap<>();
			// Null columns are written as Name.NIL, so an entry read back from this map holds NIL
			// rather than null.
			map.put(NAME_KEY, nameColumn == null ? Name.NIL : nameColumn);
			map.put(BINARY_KEY, binaryColumn == null ? Name.NIL : binaryColumn);
			return PropertyMapDataUtil.wrapPropertyMap(map);
		}

		@NotNull
		@Override
		public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
			// Rebuilds an entry from its persisted map only, ignoring the context and node
			// arguments.
			return (context, node, persistentRepresentation) -> new AttachmentEntry(persistentRepresentation);
		}
	}

	/**
	 * Edits one column setting; one instance exists per ColumnReference, and doSetValue ignores
	 * the old value and reports whether the node changed.
	 */
	private static class ColumnOperation extends AbstractPropertyChangeOperation<SendEmailTransformerNode, Name> {

		private final ColumnReference column;

		private ColumnOperation(ColumnReference column) {
			this.column = column;
		}

		@Override
		protected boolean doSetValue(IDEContext context, SendEmailTransformerNode node, Name oldValue, Name newValue) {
			return node.setColumnName(column, newValue);
		}

		@Override
		public String getPropertyName() {
			return column.getProperty();
		}

		@Override
		public Name getValue(IDEContext context, SendEmailTransformerNode node) {
			return node.getColumnName(column);
		}
	}

	private static class FlagOperation extends AbstractPropertyChangeOperation<SendEmailTransformerNode, Bool> {

		private final EmailFlag flag;

		private FlagOperation(EmailFlag flag) {
			this.flag = flag;
		}

		@Override
		protected boolean doSetValue(IDEContext context, SendEmailTransformerNode node, Bool oldValue, Bool newValue) {
			// A null new value is treated as Bool.FALSE, so clearing a flag switches it off and
			// triggers setFlag's reset of the linked setting.
			return node.setFlag(context, flag, newValue == null ? Bool.FALSE : newValue);
		}

		@Override
		public String getPropertyName() {
			return flag.getProperty();
		}

		@Override
		public Bool getValue(IDEContext context, SendEmailTransformerNode node) {
			return node.getFlag(flag);
		}
	}

	/**
	 * Reads the node's field directly on each call, so it always sees the reference object that
	 * loadState last created.
	 */
	private static class SmtpConnectionOperation extends
			AbstractNodeReferencePropertyChangeOperation<SendEmailTransformerNode, ConnectionNode<SMTPConnectionConfig>> {

		SmtpConnectionOperation() {
			super(PROPERTY_SMTP_CONNECTION);
		}

		@Override
		public NodeReference<ConnectionNode<SMTPConnectionConfig>> getNodeReference(NodeResolver nodeResolver,
				SendEmailTransformerNode node) {
			return node.smtpConnectionReference;
		}
	}

	private static class AttachmentListOperation extends
			AbstractListPropertyChangeOperation<SendEmailTransformerNode, AttachmentEntry> {

		@Override
		protected List<AttachmentEntry> getList(IDEContext context, SendEmailTransformerNode node) {
			// Returns a copy, so the list held as a previous value is not altered by later
			// in-place edits.
			return new ArrayList<>(node.getAttachmentEntryList());
		}

		@Override
		protected void setList(IDEContext context, SendEmailTransformerNode node, List<AttachmentEntry> list) {
			// Replaces the contents in place, keeping the node's list instance shared with
			// getAttachmentEntryList callers.
			node.getAttachmentEntryList().clear();
			node.getAttachmentEntryList().addAll(list);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_ATTACHMENT_LIST;
		}
	}
}
