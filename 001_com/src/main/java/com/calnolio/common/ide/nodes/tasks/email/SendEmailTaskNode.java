/*
 * Configures an email-sending task: the node references an SMTP connection, one field node per
 * IDEFieldType, a Bool attachment flag and a list of attachment entries, each pairing a name field
 * with a binary field. Nodes are built either fresh or from a persisted property map, and
 * fillInFurtherAdditionalProperties writes the same keys back. When a referenced node is killed,
 * changes its data type or changes its key, the node and each AttachmentEntry produce undoable
 * actions that clear, remove or repoint the affected references. The static
 * initEditControllerProperties registers the tabs and the change operations the editor uses to
 * read and write the fields, flag and list. doFurtherValidation reports missing or mistyped
 * selections, and createTask turns the configuration into a SendEmailTask.
 */
package com.calnolio.common.ide.nodes.tasks.email;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.connections.SMTPConnectionNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.SendEmailTaskRowBuilder;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class SendEmailTaskNode extends AbstractConnectionTaskNode<SMTPConnectionNode> implements RowBuilderConfigIDENode {

	private final List<AttachmentEntry> attachments = new ArrayList<>();
	/**
	 * Keyed by enum, with one entry per IDEFieldType filled in by both constructors, so get(type)
	 * never returns null elsewhere in the class.
	 */
	private final Map<IDEFieldType, NodeReference<IDEFieldNode>> fieldReferences = new EnumMap<>(IDEFieldType.class);
	private Bool attachmentFlag = Bool.FALSE;

	/**
	 * Every field reference starts empty here; the editor fills them later through
	 * FieldReferenceChangeOperation.
	 */
	public SendEmailTaskNode(IDEContext context, NewNodeConfigurationContainer container) {
		super(context, container);
		for (IDEFieldType type : IDEFieldType.values()) {
			fieldReferences.put(type, new NodeReference<>(this));
		}
	}

	/**
	 * Static, per-node-type registration: the superclass registrations run first, then the tab
	 * layout, then one FieldReferenceChangeOperation per IDEFieldType plus the flag and
	 * attachment-list operations.
	 */
	public static void initEditControllerProperties() {
		AbstractConnectionTaskNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TASK_NODE,
				DefaultRowBuilderTab.TAB_META_INFO,
				AdvancedTaskConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
		for (IDEFieldType type : IDEFieldType.values()) {
			IDENodeEditController.registerPropertyChangeOperation(new FieldReferenceChangeOperation(type));
		}

		IDENodeEditController.registerPropertyChangeOperation(new AttachmentFlagChangeOperation());
		IDENodeEditController.registerPropertyChangeOperation(new AttachmentListChangeOperation());
	}

	/**
	 * References must exist before initByUUID is called, so the map is filled in a first loop and
	 * resolved from the stored UUIDs in a second loop, each under the type's own property key.
	 */
	public SendEmailTaskNode(ImportHandler handler, Map<String, Data> propertyMap) {
		super(handler, propertyMap);
		for (IDEFieldType type : IDEFieldType.values()) {
			fieldReferences.put(type, new NodeReference<>(this));
		}
		for (IDEFieldType type : IDEFieldType.values()) {
			fieldReferences.get(type).initByUUID(handler, propertyMap, type.getProperty(), this);
		}
		// The flag is read as stored; a map without this key leaves it FALSE.
		this.attachmentFlag = (Bool) propertyMap.getOrDefault("keyTaskAttachmentListFlagProperty", Bool.FALSE);
		// Unchecked cast of the persisted list; when the key is absent the attachment list simply
		// stays empty.
		ReadableDataList<ReadableDataMap<Text, Data>> attachmentList = (ReadableDataList<ReadableDataMap<Text, Data>>) propertyMap.get("keyTaskAttachmentListProperty");
		if (attachmentList != null) {
			for (ReadableDataMap<Text, Data> a : attachmentList) {
				attachments.add(new AttachmentEntry(this, handler, a));
			}
		}
	}

	/**
	 * Shared by every instance. The connection row builder, restricted to SMTP configurations,
	 * comes before the email-specific rows.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			new ConnectionReferenceRowBuilder((DataType) SMTPConnectionConfig.TYPE, SMTPConnectionNode.class),
			SendEmailTaskRowBuilder.ROW_BUILDER
	);

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// IDEFieldNode is added because sender, recipient, subject and attachment parts all point
		// at field nodes.
		return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class);
	}

	@NotNull
	@Override
	public Task createTask(IDEExecutionContext context, ProcessLogger logger, ClassLoader classLoader) {
			return new SendEmailTask(logger, this, context);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TASK_NODE;
	}

	/**
	 * Returns the live list rather than a copy; AttachmentListChangeOperation and the
	 * remove/change row actions edit attachments through it.
	 */
	public List<AttachmentEntry> getAttachmentEntryList() {
		return attachments;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		for (IDEFieldType type : IDEFieldType.values()) {
			if (fieldReferences.get(type).pointsToNode(killContext.getDashboardDataKey())) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, type.getProperty(), null));
			}
		}
		CompoundAction compoundAction = new CompoundAction();
		for (AttachmentEntry entry : attachments) {
			ComplexProperty.ObjectModifier<? extends AttachmentEntry> modifier = entry.nodeKilled(killContext);
			if (modifier.isKill()) {
				compoundAction.addAction(new RemoveComplexListRowAction<>(this, "keyTaskAttachmentListProperty", entry));
			} else if (!modifier.isNoOp()) {
				compoundAction.addAction(new ChangeComplexListRowAction<>(this, "keyTaskAttachmentListProperty", entry, modifier));
			}
		}
		compoundAction.executeIfNotEmpty(context);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
		for (IDEFieldType type : IDEFieldType.values()) {
			// A referenced field stays selected only while its base data type is still in the
			// type's supported list; otherwise the property is set to null. The superclass is
			// notified last, after the attachment actions have run.
			if (Util.equals(fieldReferences.get(type).getNode(context.getExternalAccessManager().getNodeResolver()), changedNode)) {
				if(!type.getSupportedDataTypeList().contains(((IDEFieldNode)changedNode).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).getBaseDataType())) {
					context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, type.getProperty(), null));
				}
			}
		}
		CompoundAction compoundAction = new CompoundAction();
		for (AttachmentEntry entry : attachments) {
			ComplexProperty.ObjectModifier<? extends AttachmentEntry> modifier = entry.nodeChanged(changedNode, event);
			if (modifier.isKill()) {
				compoundAction.addAction(new RemoveComplexListRowAction<>(this, "keyTaskAttachmentListProperty", entry));
			} else if (!modifier.isNoOp()) {
				compoundAction.addAction(new ChangeComplexListRowAction<>(this, "keyTaskAttachmentListProperty", entry, modifier));
			}
		}
		compoundAction.executeIfNotEmpty(context);
		super.nodeChanged(context, changedNode, event);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		// Key changes never remove attachments; they only repoint whichever reference held the old
		// key.
		super.nodeKeyChanged(context, keyChangeContext);
		for (IDEFieldType type : IDEFieldType.values()) {
			if (fieldReferences.get(type).pointsToNode(keyChangeContext.getOldNodeKey())) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, type.getProperty(), keyChangeContext));
			}
		}
		CompoundAction compoundAction = new CompoundAction();
		for (AttachmentEntry entry : attachments) {
			ComplexProperty.ObjectModifier<? extends AttachmentEntry> modifier = entry.nodeKeyChanged(keyChangeContext);
			if (!modifier.isNoOp()) {
				compoundAction.addAction(new ChangeComplexListRowAction<>(this, "keyTaskAttachmentListProperty", entry, modifier));
			}
		}
		compoundAction.executeIfNotEmpty(context);
	}

	/**
	 * Reports the stored flag, not whether any attachments exist; the two can differ until
	 * validation runs.
	 */
	public Bool hasAttachment(){
		return this.attachmentFlag;
	}


	/**
	 * Exposes the mutable map itself, so callers see and affect the node's own references.
	 */
	Map<IDEFieldType, NodeReference<IDEFieldNode>> getFieldReferences() {
		return fieldReferences;
	}

	@Override
	protected void fillInFurtherAdditionalProperties(Map<String, Data> propertyMap) {
		// Uses the same keys the import constructor reads, so a saved node reloads with identical
		// references, flag and attachments. Each attachment becomes one data map via toDataMap.
		super.fillInFurtherAdditionalProperties(propertyMap);
		for (IDEFieldType type : IDEFieldType.values()) {
			fieldReferences.get(type).fillPropertiesMap(type.getProperty(), propertyMap);
		}
		propertyMap.put("keyTaskAttachmentListFlagProperty", attachmentFlag);
		propertyMap.put("keyTaskAttachmentListProperty",
				ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(attachments).map(AttachmentEntry::toDataMap))));
	}

	@Override
	protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		super.doFurtherValidation(result, externalAccessManager);
		// Field references and attachment references are resolved with the same resolver for the
		// whole validation pass.
		NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
		for (IDEFieldType type : IDEFieldType.values()) {
			IDEFieldNode node = fieldReferences.get(type).getNode(nodeResolver);
			if (node == null) {

				// Only SENDER, RECIPIENT and SUBJECT report a missing selection; any other type
				// falls to default and may be left empty.
				switch (type) {
					case SENDER: result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Absender!")); break;
					case RECIPIENT: result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Empf\u00e4nger!"));  break;
					case SUBJECT: result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Betreff!"));  break;
					default: break;
				}
			} else {
				// Raw cast because getSupportedDataTypeList has a different element type. For a
				// supported list [A, B, C], the mismatch message gets "A, B" as %2 and "C" as %3;
				// with one type the shorter message is used.
				List<DataType<?>> supportedDataTypeList = (List) type.getSupportedDataTypeList();
				if(!supportedDataTypeList.contains(node.getDataTypeBuilder().getBaseDataType())) {
					if(supportedDataTypeList.size() == 1) {
						// The message is built lazily by the formatter so type names follow the
						// formatter's user mode.
						result.error(formatter -> (UIText.textDE("Bitte w\u00e4hlen Sie f\u00fcr '%1' ein Feld vom Typ '%2'!")
								.param("%1", type.getDisplayName())
								.param("%2", StaticDataTypeBuilder.getStaticDataTypeBuilder(supportedDataTypeList.get(0)).getName(nodeResolver, formatter.getUserMode()))
								.build()));
					} else {
						result.error(formatter -> (UIText.textDE("Bitte w\u00e4hlen Sie f\u00fcr '%1' ein Feld vom Typ '%2' oder '%3'!")
								.param("%1", type.getDisplayName())
								.param("%2", Text.valueOf(supportedDataTypeList.subList(0, supportedDataTypeList.size() - 1).stream()
										.map(StaticDataTypeBuilder::getStaticDataTypeBuilder)
										.map(builder -> builder.getName(nodeResolver, formatter.getUserMode()))
										.map(Name::stringValue)
										.collect(Collectors.joining(", ")))
								)
								.param("%3", StaticDataTypeBuilder.getStaticDataTypeBuilder(supportedDataTypeList.get(supportedDataTypeList.size() - 1))
										.getName(nodeResolver, formatter.getUserMode()))
								.build()));
					}
				}
			}
		}
		// An error arises only when the flag is true and the list is empty; a false flag with
		// entries is not checked here.
		if (this.attachmentFlag.isTrue() && this.attachments.isEmpty()) {
			result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Anhang!"));
		}

		// Each attachment missing its name or its content adds the same error once, so two
		// incomplete entries report it twice.
		for(AttachmentEntry a : this.attachments){
			if(a.getBinaryReference().getNode(nodeResolver) == null || a.getNameReference().getNode(nodeResolver) == null){
				result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie f\u00fcr jeden Anhang einen Dateinamen und den Inhalt!"));
			}
		}
	}

	/**
	 * Package-private hook used by FieldReferenceChangeOperation to reach the reference for its
	 * field type.
	 */
	NodeReference<IDEFieldNode> getFieldReference(IDEFieldType field) {
		return fieldReferences.get(field);
	}

	// Changing the flag removes all existing attachments
	private boolean setAttachmentFlag(IDEContext context, Bool value) {
		// Returns false on an unchanged value, so the change operation reports that nothing
		// happened and no removal actions are queued.
		if (this.attachmentFlag.booleanValue() == value.booleanValue()) {
			return false;
		}
		this.attachmentFlag = value;
		CompoundAction compoundAction = new CompoundAction();
		// Rows are removed from the highest index down so that each queued index is still valid
		// when it runs; with three entries the removals target 2, 1, then 0.
		for (int i = getAttachmentEntryList().size() - 1; i >= 0; i--) {
			compoundAction.addAction(new RemoveComplexListRowAction<>(this, "keyTaskAttachmentListProperty", i));
		}
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
		// Validation is rescheduled because the flag/list consistency check depends on both
		// values.
		context.getNodeManager().scheduleValidation(this);
		return true;
	}


	/**
	 * One attachment row: a reference to a field supplying the file name and a reference to a
	 * field supplying the content, both owned by the enclosing task node.
	 */
	public static class AttachmentEntry implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<AttachmentEntry> {

		/**
		 * Builds a new entry with fresh references to the nodes that the given entry currently
		 * resolves to, keeping the same owner.
		 */
		public static AttachmentEntry copy(AttachmentEntry newEntry, NodeResolver nodeResolver) {
			return new AttachmentEntry(newEntry.ownerNode,
					nodeResolver,
					newEntry.getNameReference().getNode(nodeResolver),
					newEntry.getBinaryReference().getNode(nodeResolver));
		}

		/**
		 * Keys used inside each attachment's own property map, separate from the node-level
		 * property keys.
		 */
		public static final String PROPERTY_NAME = "name";
		public static final String PROPERTY_BINARY = "binary";

		private final NodeReference<IDEFieldNode> nameReference;
		private final NodeReference<IDEFieldNode> binaryReference;
		private final SendEmailTaskNode ownerNode;



		/**
		 * Both references are bound to the owner node, which is also the owner passed to
		 * setNewNode.
		 */
		public AttachmentEntry(SendEmailTaskNode owner, NodeResolver nodeResolver, IDEFieldNode name, IDEFieldNode binary){
			this.ownerNode = owner;
			this.nameReference = new NodeReference<>(owner);
			this.nameReference.setNewNode(name,nodeResolver, owner);
			this.binaryReference = new NodeReference<>(owner);
			this.binaryReference.setNewNode(binary,nodeResolver, owner);
		}

		/**
		 * Mirrors toDataMap: the wrapped map is unwrapped and each reference is resolved from the
		 * UUID stored under its key.
		 */
		private AttachmentEntry(SendEmailTaskNode owner, ImportHandler importHandler, ReadableDataMap<Text, Data> persistentRepresentation){
			Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
			this.ownerNode = owner;
			this.nameReference = new NodeReference<>(owner);
			this.nameReference.initByUUID(importHandler, propertyMap, PROPERTY_NAME, owner);
			this.binaryReference = new NodeReference<>(owner);
			this.binaryReference.initByUUID(importHandler, propertyMap, PROPERTY_BINARY, owner);
		}

		@Override
		public void kill(IDEContext context) {
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			nameReference.kill(nodeResolver);
			binaryReference.kill(nodeResolver);
		}

		@NotNull
		@Override
		public ObjectModifier<AttachmentEntry> nodeKilled(@NotNull IDENodeKillContext killContext) {
			if (nameReference.pointsToNode(killContext.getDashboardDataKey())) {
				return ObjectModifier.kill();
			} else if (binaryReference.pointsToNode(killContext.getDashboardDataKey())) {
				return AttachmentEntry::clearBinaryReference;
			} else {
				return ObjectModifier.noOp();
			}
		}


		@NotNull
		@Override
		public ObjectModifier<AttachmentEntry> nodeChanged(@NotNull IDENode changedNode, PropertyChangeEvent event) {
			if (nameReference.pointsToNode(changedNode) && !((IDEFieldNode)changedNode).getDataTypeBuilder().getBaseDataType().equals(VarChar.TYPE)) {
				return ObjectModifier.kill();
			} else if (binaryReference.pointsToNode(changedNode) && !((IDEFieldNode)changedNode).getDataTypeBuilder().getBaseDataType().equals(Binary.TYPE)) {
				return AttachmentEntry::clearBinaryReference;
			} else {
				return ObjectModifier.noOp();
			}
		}

		@NotNull
		@Override
		public ObjectModifier<AttachmentEntry> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext) {
			if (nameReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
				return (context, connection) -> {
					connection.nameReference.updateNodeKey(context.getExternalAccessManager().getNodeResolver(), keyChangeContext);
					return connection;
				};
			} else if (binaryReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
				return (context, connection) -> {
					connection.binaryReference.updateNodeKey(context.getExternalAccessManager().getNodeResolver(), keyChangeContext);
					return connection;
				};
			} else {
				return ObjectModifier.noOp();
			}
		}

		@NotNull
		@Override
		public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
			return AttachmentEntry::createEntry;
		}

		public NodeReference<IDEFieldNode> getNameReference(){
			return this.nameReference;
		}

		public NodeReference<IDEFieldNode> getBinaryReference(){
			return this.binaryReference;
		}

		@Override
		public ReadableDataMap<Text, Data> getPersistentRepresentation() {
			return toDataMap();
		}

		/**
		 * The import handler only resolves the UUIDs during construction and is closed by
		 * try-with-resources once the entry exists; the owner must be a SendEmailTaskNode.
		 */
		private static AttachmentEntry createEntry(IDEContext context, IDENode node, ReadableDataMap<Text, Data> persistentRepresentation) {
			try (
					PartialImportHandler importHandler = new PartialImportHandler(context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())
			) {
				return new AttachmentEntry((SendEmailTaskNode) node,
						importHandler,
						persistentRepresentation);
			}
		}

		/**
		 * A fresh HashMap per call, so the returned representation holds only this entry's two
		 * references.
		 */
		private ReadableDataMap<Text, Data> toDataMap() {
			Map<String, Data> properties = new HashMap<>();
			nameReference.fillPropertiesMap(PROPERTY_NAME, properties);
			binaryReference.fillPropertiesMap(PROPERTY_BINARY, properties);
			return PropertyMapDataUtil.wrapPropertyMap(properties);
		}

		/**
		 * Has the (context, entry) shape of an ObjectModifier so it can be returned as a method
		 * reference; it mutates the entry and returns it.
		 */
		private static AttachmentEntry clearBinaryReference(IDEContext context, AttachmentEntry entry) {
			entry.getBinaryReference().clear(context.getExternalAccessManager().getNodeResolver());
			return entry;
		}
	}

	/**
	 * One instance exists per IDEFieldType, binding that type's property name to the matching
	 * field reference on the target node.
	 */
	private static class FieldReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<SendEmailTaskNode, IDEFieldNode> {
		private final IDEFieldType fieldType;
		private FieldReferenceChangeOperation(IDEFieldType fieldType) {
			super(fieldType.getProperty());
			this.fieldType = fieldType;
		}
		@Override
		public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, SendEmailTaskNode target) {
			return target.getFieldReference(this.fieldType);
		}
	}

	private static class AttachmentFlagChangeOperation extends AbstractPropertyChangeOperation<SendEmailTaskNode, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, SendEmailTaskNode target, Bool oldValue, Bool newValue) {
			return target.setAttachmentFlag(context, newValue == null ? Bool.FALSE : newValue);
		}

		@Override
		public String getPropertyName() {
			return "keyTaskAttachmentListFlagProperty";
		}

		@Override
		public Bool getValue(IDEContext context, SendEmailTaskNode target) {
			return target.hasAttachment();
		}
	}

	/**
	 * Works on the node's live attachment list under the same property key used in persistence and
	 * in the row actions.
	 */
	private static class AttachmentListChangeOperation extends AbstractListPropertyChangeOperation<SendEmailTaskNode, AttachmentEntry> {
		@Override
		protected List<AttachmentEntry> getList(IDEContext context, SendEmailTaskNode target) {
			return target.getAttachmentEntryList();
		}

		@Override
		public String getPropertyName() {
			return "keyTaskAttachmentListProperty";
		}
	}

}
