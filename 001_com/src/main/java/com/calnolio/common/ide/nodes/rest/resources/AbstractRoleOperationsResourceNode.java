/*
 * Models an IDE node for a REST resource that grants create, read, update and delete operations to
 * roles, and that carries its own RQL source code. It keeps four operation flags, a list of
 * role-operation entries and a source holder, plus two delegates for class names, references and
 * descending nodes. All of this state is read back in the import constructor and written out in
 * fillInAdditionalProperties under the same keys. Edits arrive through the property-change
 * operations registered in initEditControllerProperties. createCompilationUnits turns the node
 * into a resource class and a generated container class, and the compiler results flow back
 * through updateCompilerMessages.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.DataStructureColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.AbstractURIPathSegmentNode;
import com.calnolio.common.ide.nodes.rest.IDEResourceExtractor;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.RoleIDENode;
import com.calnolio.common.ide.nodes.rest.RoleOperationsEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.util.RQLDescendingNodesDelegate;
import com.calnolio.common.ide.nodes.rest.util.RQLSourceCodeHolder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rest.schema.RQLSourceCodeTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;
import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.JavaClassWriter;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base-implementation for resource nodes that assign operations to roles.
 */
public abstract class AbstractRoleOperationsResourceNode extends AbstractURIPathSegmentNode
	implements ContainerResourceDefinition,
			   ResourceNode<AbstractRoleOperationsResourceNode>,
			   PackageDependentIDENode,
			   RQLSourceCodeNode,
			   FileSyncableIDENode,
			   ColumnMetaDataHandlerNode<AbstractRoleOperationsResourceNode> {

	/**
	 * Re-entrancy guard for nodeChanged, set only while the entry-list event is being fired;
	 * transient, so Java serialization skips it.
	 */
	private transient boolean firingPropertyChange = false;

	/**
	 * Name of the property that manages the list of {@link RoleOperationsEntry} instances.
	 */
	public static final String PROPERTY_ROLES_AND_OPERATIONS_LIST = "propRolesAndOperationsList";

	/**
	 * Name of the property indicating whether instances of this node class support creating a resource
	 * or not.
	 */
	public static final String PROPERTY_CREATE_CHECKBOX = "propCreateCheckboxKey";

	/**
	 * Name of the property indicating whether instances of this node class support reading a resource
	 * or not.
	 */
	public static final String PROPERTY_READ_CHECKBOX = "propReadCheckboxKey";

	/**
	 * Name of the property indicating whether instances of this node class support updating a resource
	 * or not.
	 */
	public static final String PROPERTY_UPDATE_CHECKBOX = "propUpdateCheckboxKey";

	/**
	 * Name of the property indicating whether instances of this node class support deleting a resource
	 * or not.
	 */
	public static final String PROPERTY_DELETE_CHECKBOX = "propDeleteCheckboxKey";

	/**
	 * Handles Java class naming, package paths, validation, reference bookkeeping and extra
	 * source-code nodes for this resource.
	 */
	private final ResourceNodeDelegate<AbstractRoleOperationsResourceNode> resourceNodeDelegate;
	public static final String PROPERTY_RQL_SOURCE_CODE = "propRQLSourceCode";
	/**
	 * Holds the RQL source text and its compiler messages; it is persisted under
	 * PROPERTY_RQL_SOURCE_CODE.
	 */
	private final RQLSourceCodeHolder sourceCodeHolder = new RQLSourceCodeHolder();
	/**
	 * Final, and created in each constructor only after super has run, because it is given this
	 * node.
	 */
	private final RQLDescendingNodesDelegate descendingNodesDelegate;

	/**
	 * New nodes start with all four operations enabled; the import constructor overwrites these
	 * with the stored values.
	 */
	private Bool createSupported = Bool.TRUE;
	private Bool readSupported = Bool.TRUE;
	private Bool updateSupported = Bool.TRUE;
	private Bool deleteSupported = Bool.TRUE;

	/**
	 * Keeps entries in the order they were stored, and that order is written back unchanged by
	 * fillInAdditionalProperties.
	 */
	private final List<RoleOperationsEntry> roleOperationsList = new ArrayList<>();

	/**
	 * Binds the source-code tab to the source property and to the transient compiler-message
	 * property that clearCompilerMessages and updateCompilerMessages fire, and uses
	 * createStubSourceCode to build an initial stub.
	 */
	static protected IDEDetailPanelTab.TabMetaInfo SOURCE_CODE_TAB_META_INFOS = RQLSourceCodeTab.createTabMetaInfo(
			PROPERTY_RQL_SOURCE_CODE,
			"transientPropertySourceCodeCompilerMessages",
			UIText.DE("Quellcode"),
			AbstractRoleOperationsResourceNode::createStubSourceCode);


	/**
	 * Create a new instance of this class.
	 */
	protected AbstractRoleOperationsResourceNode(
			IDEContext context,
			NewNodeConfigurationContainer container) {
		super(context, container);
		// Both delegates take this node, so they can only be built once super has run.
		this.resourceNodeDelegate = new ResourceNodeDelegate<>(this);
		this.descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
	}

	/**
	 * Instantiate a node from the given import handler and persistent representation.
	 */
	protected AbstractRoleOperationsResourceNode(ImportHandler handler, Map<String, Data> persistentRepresentation) {
		super(handler, persistentRepresentation);
		this.resourceNodeDelegate = new ResourceNodeDelegate<>(this, handler, persistentRepresentation);
		// These casts read the same keys that fillInAdditionalProperties writes, so import and
		// export stay symmetric.
		this.createSupported = (Bool)persistentRepresentation.get(PROPERTY_CREATE_CHECKBOX);
		this.readSupported = (Bool)persistentRepresentation.get(PROPERTY_READ_CHECKBOX);
		this.updateSupported = (Bool)persistentRepresentation.get(PROPERTY_UPDATE_CHECKBOX);
		this.deleteSupported = (Bool)persistentRepresentation.get(PROPERTY_DELETE_CHECKBOX);

		ReadableDataList rawDataList = (ReadableDataList)persistentRepresentation.get(PROPERTY_ROLES_AND_OPERATIONS_LIST);
		// When no list was stored, the role-operation list stays empty.
		if (rawDataList != null) {
			for (Object rawObject : rawDataList) {
				ReadableDataMap dataMap = (ReadableDataMap) rawObject;
				// Each stored element is a map that becomes one entry, created with a
				// back-reference to this node and to the import handler.
				roleOperationsList.add(new RoleOperationsEntry(this, handler, dataMap));
			}
		}

		sourceCodeHolder.initBy(persistentRepresentation, PROPERTY_RQL_SOURCE_CODE);
		// The delegate must exist before initBy can fill it from the stored map.
		this.descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
		this.descendingNodesDelegate.initBy(handler, persistentRepresentation);
	}

	/**
	 * Initializes the edit-controller properties for this kind of node.
	 */
	public static void initEditControllerProperties() {
		// Registers the base class operations first, then the source-code operation, then this
		// class's own ones.
		AbstractURIPathSegmentNode.initEditControllerProperties();
		RQLSourceCodeNode.registerPropertyChangeOperation();

		// Registers one checkbox operation per CRUD type, with no checkbox for EXECUTE, plus list
		// and source-code operations whose getter and setter route to the fields below.
		IDENodeEditController.ensurePropertyChangeOperation(
				new OperationCheckboxChangeOperation(OperationType.CREATE),
				new OperationCheckboxChangeOperation(OperationType.READ),
				new OperationCheckboxChangeOperation(OperationType.UPDATE),
				new OperationCheckboxChangeOperation(OperationType.DELETE),
				new RoleOperationsListChangeOperation(),
				new DefaultPropertyChangeOperation<AbstractRoleOperationsResourceNode, VarChar>(
						PROPERTY_RQL_SOURCE_CODE,
						AbstractRoleOperationsResourceNode::getRQLSourceCode,
						AbstractRoleOperationsResourceNode::setRQLSourceCode));

		ResourceNode.registerPropertyChangeOperations();
	}

	@Override
	public void finalizeCreation(IDEContext context) {
		super.finalizeCreation(context);
		this.resourceNodeDelegate.getJavaClassNameDelegate().updatePackagePaths(context);
		// The stub is generated only after the package paths are updated, so the writer sees this
		// node with its final paths.
		this.sourceCodeHolder.setSourceCode(
				createStubSourceCode(context.getExternalAccessManager().getNodeResolver()));
	}

	@Override
	public void packageChanged(IDEContext context) {
		this.resourceNodeDelegate.getJavaClassNameDelegate().updatePackagePaths(context);
	}

	/**
	 * Get the role-operations list as a modifiable collection.
	 */
	public List<RoleOperationsEntry> getRoleOperationsList() {
		// Returns the live list rather than a copy, and RoleOperationsListChangeOperation edits
		// the node through this reference.
		return this.roleOperationsList;
	}

	/**
	 * Check whether the given operation type is supported.
	 */
	public Bool isOperationSupported(OperationType type) {
		// Any type other than the four CRUD ones, EXECUTE included, reports FALSE.
		switch (type) {
			case CREATE:
				return createSupported;

			case READ:
				return readSupported;

			case UPDATE:
				return updateSupported;

			case DELETE:
				return deleteSupported;

			default:
				return Bool.FALSE;
		}
	}

	public Operation getOperation(OperationType operationType) {
		// Yields null when the flag is off; for example, with readSupported FALSE,
		// getOperation(READ) returns null without calling the subclass.
		if (!isOperationSupported(operationType).isTrue()) {
			return null;
		}

		return doGetOperation(operationType);
	}

	protected abstract Operation doGetOperation(OperationType operationType);

	public boolean isMessageSupported(OperationType operationType, boolean isRequest) {
		// A message counts as supported exactly when a container exists for that operation and
		// direction.
		return hasContainer(operationType, isRequest);
	}

	public String getContainerPath() {
		return getJavaClassNameDelegate().getContainerPath().stringValue();
	}

	@Override
	protected void nodePasted(IDEContext context, PasteContext pasteContext) {
		// After a paste, the Java class name data is recomputed for the pasted copy.
		getJavaClassNameDelegate().nodePasted(context);
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> template) {
		super.fillInAdditionalProperties(template);
		resourceNodeDelegate.writeProperties(template);
		template.put(PROPERTY_CREATE_CHECKBOX, createSupported);
		template.put(PROPERTY_READ_CHECKBOX, readSupported);
		template.put(PROPERTY_UPDATE_CHECKBOX, updateSupported);
		template.put(PROPERTY_DELETE_CHECKBOX, deleteSupported);

		// Each entry is stored as its own persistent map inside one list, which the import
		// constructor reads back in the same order.
		template.put(PROPERTY_ROLES_AND_OPERATIONS_LIST, ReadableDataList.valueOf(IList.ofAll(
				JdkCollectionBridge.asYdkObjectIterable(roleOperationsList).map(RoleOperationsEntry::getPersistentRepresentation))));
		sourceCodeHolder.fillPropertyMap(template, PROPERTY_RQL_SOURCE_CODE);
		descendingNodesDelegate.fillPropertyMap(template);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager external) {
		// Validation runs in this order: base checks, resource-delegate checks, the subclass
		// operation rules, and then the source-code checks.
		super.doValidate(result, external);
		resourceNodeDelegate.validate(result, external);
		validateOperations(result);
		sourceCodeHolder.validate(result);
	}

	@Override
	protected void doKill(IDEContext context) {
		resourceNodeDelegate.killReferences(context);
		descendingNodesDelegate.kill(context);
	}

	/**
	 * Validate {@link OperationType operations}.
	 */
	abstract void validateOperations(ValidationResult result);

	protected boolean isOperationUsedInEntries(OperationType operationType) {
		OperationRequirement operationRequirement;

		// Returns on the first entry that needs the operation or allows it optionally. DELETE has
		// no case here and falls to FORBIDDEN, so a DELETE query is always false. For example,
		// entries with read requirements FORBIDDEN then OPTIONAL give true at the second entry,
		// and an empty entry list gives false.
		for (IDEResourceDataStructureEntry entry : getDataStructureEntries()) {
			switch (operationType) {
				case CREATE:
					operationRequirement = entry.getCreateOperationRequirement();
					break;

				case READ:
					operationRequirement = entry.getReadOperationRequirement();
					break;

				case UPDATE:
					operationRequirement = entry.getUpdateOperationRequirement();
					break;

				case EXECUTE:
					operationRequirement = entry.getExecuteOperationRequirement();
					break;

				default:
					operationRequirement = OperationRequirement.FORBIDDEN;
					break;
			}

			if (operationRequirement == OperationRequirement.OBLIGATION
					|| operationRequirement == OperationRequirement.OPTIONAL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fill the error-set for all {@link RQLDataStructureNode} fields where the given operation type
	 * is not used in the data structure.
	 */
	protected Set<UIText> errorsForFieldsWhichDoNotUseOperationInDataStructureEntries(OperationType operationType) {
		// Produces one message per matching field. DELETE and EXECUTE pass none of the
		// isOperationAllowed filters, so they yield an empty set, and identical messages merge in
		// the set.
		return getDataStructureEntries()
				.stream()

				// for all entries where an IDE type was defined
				.filter(it -> it.getTypeBuilder() != null)

				// which have a RepositoryNodeTypeBuilder
				.filter(it -> it.getTypeBuilder() instanceof RepositoryNodeTypeBuilder)

				// where this operation is supported or in other words: filter out all entries where
				// this operation is not supported or not defined (forbidden)
				.filter(it -> isOperationAllowed(it, operationType))

				// that have DataStructureEntriesProvider as a type
				.filter(it -> isDataStructureProviderEntry(it))

				// that have RQLDataStructureNode as a type
				.filter(it -> isRqlDataStructureEntry(it))

				// whose structure doesn't define this operation
				.filter(it ->
				{
					// The earlier filters ensured this type source is both an RQLDataStructureNode
					// and a DataStructureEntriesProvider, so the cast in isOperationUsedByNode
					// holds.
					AbstractIDENode dataNode = (AbstractIDENode) it.getTypeBuilder().getTypeSource(new DefaultNodeResolver());
					return !isOperationUsedByNode(dataNode, operationType);
				})

				// create the error message
				.map(it -> (UIText)UIText.textDE("Die Operation '%1' wird im Datentyp des Feldes '%2' nicht benutzt!")
						.param("%1", Name.safeValueOf(operationType.name()))
						.param("%2", Name.safeValueOf(it.getCurrentName()))
						.build())
				.collect(Collectors.toSet());
	}

	private boolean isRqlDataStructureEntry(IDEResourceDataStructureEntry entry) {
		// Resolves the type source again with a fresh DefaultNodeResolver on each call rather than
		// reusing an earlier result.
		return entry.getTypeBuilder().getTypeSource(new DefaultNodeResolver()) instanceof RQLDataStructureNode;
	}

	private boolean isDataStructureProviderEntry(IDEResourceDataStructureEntry entry) {
		return entry.getTypeBuilder().getTypeSource(new DefaultNodeResolver()) instanceof DataStructureEntriesProvider;
	}

	private boolean isOperationUsedByNode(AbstractIDENode it, OperationType operationType) {
		// cast to check only those nodes that provide entries
		DataStructureEntriesProvider provider = (DataStructureEntriesProvider)it;

		// check if at least one operation is defined using the given operation-type
		for (DataStructureEntry providerEntry : provider.getDataStructureEntries()) {
			// check if entry uses the operation or not
			if (isOperationAllowed(providerEntry, operationType)) {
				return true;
			}
		}
		// as long as no operation is found, return false
		return false;
	}

	private boolean isOperationAllowed(DataStructureEntry it, OperationType operationType) {
		// Any requirement other than FORBIDDEN counts as allowed, including OPTIONAL and
		// OBLIGATION. DELETE and EXECUTE have no branch here and always return false.
		if (operationType.equals(OperationType.READ) && !it.getReadOperationRequirement().equals(OperationRequirement.FORBIDDEN)) {
			return true;
		}

		if (operationType.equals(OperationType.UPDATE) && !it.getUpdateOperationRequirement().equals(OperationRequirement.FORBIDDEN)) {
			return true;
		}

		if (operationType.equals(OperationType.CREATE) && !it.getCreateOperationRequirement().equals(OperationRequirement.FORBIDDEN)) {
			return true;
		}

		return false;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		// Both delegates get the kill notice, so references held by either are cleaned up.
		getResourceNodeDelegate().nodeKilled(context, killContext);
		descendingNodesDelegate.nodeKilled(context, killContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
		getResourceNodeDelegate().nodeKeyChanged(context, changeContext);
		descendingNodesDelegate.nodeKeyChanged(context, changeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
		// The resource delegate reacts first, and then each data-structure entry is asked how the
		// changed node affects it.
		getResourceNodeDelegate().nodeChanged(context, node, event);

		// collect row updates for all entries affected by the changed node
		CompoundAction action = new CompoundAction();
		for (IDEResourceDataStructureEntry entry : getDataStructureEntries()) {
			// Entries that the change leaves unaffected return a no-op modifier and are skipped.
			ComplexProperty.ObjectModifier objectModifier = entry.nodeChanged(node, event);
			if (!objectModifier.isNoOp()) {
				// Each row action targets the entry-list property and finds its row by UUID, not
				// by object equality.
				action.addAction(
						new ChangeComplexListRowAction<>(
								this,
								"propDataStructureEntryListKey",
								entry, objectModifier)
								.useEqualityCheck(IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK));
			}
		}

		if (!action.isEmpty()) {
			// All row updates run as one compound action, queued so that it is undone after the
			// current action.
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
		}
		// a changed entry list or sub structure re-publishes this node's entry list
		else if (event.getPropertyName().equals("dataStructureEntryList")
				|| event.getPropertyName().equals("propertyEntryList")
				|| event.getPropertyName().equals("propertySubStructure")) {
			// Firing the event can lead back into nodeChanged, and the flag stops that second call
			// from firing again.
			if (firingPropertyChange) {
				return;
			}
			firingPropertyChange = true;
			try {
				// The old value is null and the new value is the current entry list; the finally
				// block resets the guard even if a listener throws.
				firePropertyChangeEvent(context, "propDataStructureEntryListKey", null, getDataStructureEntries());
			} finally {
				firingPropertyChange = false;
			}
		}
	}

	@Override
	public ResourceNodeDelegate<AbstractRoleOperationsResourceNode> getResourceNodeDelegate() {
		return resourceNodeDelegate;
	}

	@Override
	public IMDBSchemaNode getIMDBSchema() {
		// Assumes the resource definition root is an IMDBSchemaNode; any other root type makes
		// this cast throw ClassCastException.
		return (IMDBSchemaNode) getResourceDefinitionRoot();
	}

	/**
	 * Set a new value for the boolean-operation-property with pre-defined operation-type.
	 */
	private static class OperationCheckboxChangeOperation extends
			AbstractPropertyChangeOperation<AbstractRoleOperationsResourceNode, Bool> {

		/**
		 * Fixed at construction, this type decides both the property name and which flag is read
		 * or written.
		 */
		private final OperationType operationType;

		private OperationCheckboxChangeOperation(OperationType operationType) {
			this.operationType = operationType;
		}

		@Override
		public String getPropertyName() {
			// Only the four CRUD types map to a property; any other type throws.
			switch (operationType) {
				case CREATE:
					return PROPERTY_CREATE_CHECKBOX;

				case READ:
					return PROPERTY_READ_CHECKBOX;

				case UPDATE:
					return PROPERTY_UPDATE_CHECKBOX;

				case DELETE:
					return PROPERTY_DELETE_CHECKBOX;

				default:
					throw new IllegalStateException("snh - unsupported operation type: " + operationType + "!");
			}
		}

		@Override
		protected boolean doSetValue(IDEContext context, AbstractRoleOperationsResourceNode node,
									 Bool oldValue, Bool newValue) {
			// Returns false when old and new values are equal, so an unchanged checkbox produces
			// no change.
			return node.setOperationSupported(context, operationType, oldValue, newValue);
		}

		@Override
		public Bool getValue(IDEContext context, AbstractRoleOperationsResourceNode node) {
			return node.isOperationSupported(operationType);
		}
	}

	/**
	 * Change the list of role-operations entries.
	 */
	private static class RoleOperationsListChangeOperation extends
			AbstractListPropertyChangeOperation<AbstractRoleOperationsResourceNode, RoleOperationsEntry> {

		@Override
		protected List<RoleOperationsEntry> getList(IDEContext context, AbstractRoleOperationsResourceNode node) {
			// Hands out the node's live list, so list edits act directly on the node's state.
			return node.getRoleOperationsList();
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_ROLES_AND_OPERATIONS_LIST;
		}
	}

	@Override
	public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
		// The result lists the descending delegate's nodes first, followed by the resource
		// delegate's source-code nodes.
		List<RQLSourceCodeNode> descendingNodes = new ArrayList<>();
		descendingNodes.addAll(descendingNodesDelegate.getDescendingNodes(nodeResolver));
		descendingNodes.addAll(resourceNodeDelegate.getSourceCodeNodes(nodeResolver));
		return descendingNodes;
	}

	@Override
	public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes() {
		return descendingNodesDelegate.getJavaClassNodes();
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Adds GenericJavaClassNode to the node classes that ResourceNode already supports.
		return NodeClassSet.of(
				ResourceNode.super.getSupportedNodeClasses(),
				GenericJavaClassNode.class);
	}

	public VarChar getRQLSourceCode() {
		return sourceCodeHolder.getSourceCode();
	}

	public String createContainerCode() {
		// Builds the container source in the package getContainerPath() + "._message"; the checked
		// CodeCreationFailedException is rethrown as an IllegalStateException.
		JavaClassWriter writer = new JavaClassWriter(false, new IDEResourceExtractor());

		try {
			return writer.createContainerSourceCode(this, getContainerPath() + "._message", false);
		} catch(CodeCreationFailedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public final List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot root) {
		// Returns two units, the RQL resource class under its expanded Java class name and the
		// container class. For example, a container path "a.b" places the container in
		// "a.b._message.<container name>", which matches the package used in createContainerCode.
		return Arrays.asList(
				sourceCodeHolder.createCompilationUnit(getExpandedJavaClassName()),
				new CompilationUnit(getContainerClassName(),
						createContainerCode()));
	}

	private String getContainerClassName() {
		// Must match the package passed to the writer in createContainerCode, or compiler messages
		// would not map back to this node.
		return getContainerPath() + "._message." + ContainerUtil.getResourceContainerClassName(this);
	}

	private VarChar createStubSourceCode(NodeResolver nodeResolver) {
		JavaClassWriter writer = new JavaClassWriter(false, new IDEResourceExtractor());

		return VarChar.valueOf(writer.createResourceStubSourceCode(this));
	}

	private void setRQLSourceCode(VarChar sourceCode) {
		sourceCodeHolder.setSourceCode(sourceCode);
	}

	@Override
	public void clearCompilerMessages(JavaSourceCodeHolder.NotificationHelper notificationHelper) {
		// After the messages are cleared, listeners get the now-empty list and a new validation is
		// scheduled.
		sourceCodeHolder.clearCompilerMessages();
		notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null, sourceCodeHolder.getCompilerMessages());
		notificationHelper.scheduleValidation(this);
	}

	@Override
	public final void updateCompilerMessages(CompilationResult result,
											 JavaSourceCodeHolder.NotificationHelper notificationHelper) {
		// Both class names are passed so that messages from either compilation unit can be matched
		// to this node.
		sourceCodeHolder.updateCompilerMessages(result, getExpandedJavaClassName(), getContainerClassName());
		notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null, sourceCodeHolder.getCompilerMessages());
		notificationHelper.scheduleValidation(this);
	}

	public boolean runInWriteTransaction() {
		return false;
	}

	private boolean setOperationSupported(IDEContext context, OperationType operationType, Bool oldValue, Bool newValue) {
		// An unchanged value returns false and touches nothing; for example, setting READ from
		// TRUE to TRUE leaves the role grants as they are.
		if (Util.equals(oldValue, newValue)) {
			return false; // -> nothing to do
		}
		switch (operationType) {
			case CREATE:
				createSupported = newValue;
				break;

			case READ:
				readSupported = newValue;
				break;

			case UPDATE:
				updateSupported = newValue;
				break;

			case DELETE:
				deleteSupported = newValue;
				break;

			default:
				throw new IllegalStateException("snh - unsupported operation type: " + operationType + "!");
		}

		// if changed operation is not supported, remove role grants for this operation
		if (!newValue.booleanValue()) {
			List<RoleOperationsEntry> newRoleOperationsList = new ArrayList<>();
			for (RoleOperationsEntry entry : roleOperationsList) {
				// change status of operation for entry and add this entry to new list
				entry.setOperationValue(operationType, Bool.FALSE);
				newRoleOperationsList.add(entry);
			}

			// The list update is queued as its own action, undone after the current one, and a
			// validation is scheduled so that errors tied to the revoked operation are refreshed.
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_ROLES_AND_OPERATIONS_LIST, newRoleOperationsList));
			context.getNodeManager().scheduleValidation(this);
		}

		return true;
	}

	@Override
	public List<CompilerMessage> getCompilerMessages() {
		return sourceCodeHolder.getCompilerMessages();
	}

	@Override
	public ColumnMetaDataHandler<AbstractRoleOperationsResourceNode> createHandler() {
		return new DataStructureColumnMetaDataHandler<>();
	}

	@Override
	public boolean hasTableDefinition() {
		// A table definition needs both content and at least one data-structure entry.
		boolean hasContent = hasContent().booleanValue();
		boolean hasEntries = !getDataStructureEntries().isEmpty();
		return hasContent && hasEntries;
	}

	private Set<OperationType> getGrantedOperations(RoleOperationsEntry roleOperationsEntry) {
		// Reads each grant flag from the entry's persisted map under the keys "propCreateKey",
		// "propReadKey", "propUpdateKey" and "propDeleteKey", and casts each value to Bool.
		Map<String, Data> entryGrantedOperations = PropertyMapDataUtil.unwrapPropertyMap(roleOperationsEntry.getPersistentRepresentation());
		Set<OperationType> grantedOperations = new HashSet<>();

		if (((Bool)entryGrantedOperations.get("propCreateKey")).isTrue()) {
			grantedOperations.add(OperationType.CREATE);
		}

		if (((Bool)entryGrantedOperations.get("propReadKey")).isTrue()) {
			grantedOperations.add(OperationType.READ);
		}

		if (((Bool)entryGrantedOperations.get("propUpdateKey")).isTrue()) {
			grantedOperations.add(OperationType.UPDATE);
		}

		if (((Bool)entryGrantedOperations.get("propDeleteKey")).isTrue()) {
			grantedOperations.add(OperationType.DELETE);
		}

		return grantedOperations;
	}

	public RList<ResourceRole> getRoles() {
		// Resolves each entry's role reference with the project resolver, keeping the order of
		// roleOperationsList.
		NodeResolver nodeResolver = this.getProjectNode().getNodeResolver();
		return IList.ofAll(
				JdkCollectionBridge
					.asYdkObjectIterable(roleOperationsList)
					.map(entry -> entry.getRoleReference().getNode(nodeResolver)));
	}

	public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
		// Builds a map from role identifier to that role's granted CRUD operations, with one
		// lookup per entry.
		final WMap<String, Set<OperationType>> operationsForRole = WMap.of();
		NodeResolver nodeResolver = this.getProjectNode().getNodeResolver();

		for (RoleOperationsEntry entry : roleOperationsList) {
			RoleIDENode role = entry.getRoleReference().getNode(nodeResolver);
			// This check only runs when the JVM has assertions enabled; otherwise a null role
			// fails on the identifier call below.
			assert role != null;
			Set<OperationType> grantedOperations = getGrantedOperations(entry);
			operationsForRole.force(role.getIdentifier(), grantedOperations);
		}

		return operationsForRole;
	}
}
