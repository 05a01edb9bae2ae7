/*
 * Models a collection resource whose content is described by exactly one RQLObjectNode child,
 * fetched as the first project child. It offers CREATE and READ operations on that child: READ
 * responses are arrays and CREATE requests carry a single object. Interactive creation builds the
 * object node from this node's name, finalizes it and wires listeners between it, this node and
 * the enclosing IMDB schema. Import wires the same listeners in a deferred finalizer. A
 * NamespaceHolderDelegate holds the dynamic namespace; it is persisted with the node and validated
 * against the project language level.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolderDelegate;
import com.calnolio.common.ide.operations.IDECreateOperation;
import com.calnolio.common.ide.operations.IDEReadOperation;
import com.calnolio.common.ide.operations.OperationContentProvider;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.ChoosableJavaClassNameRowBuilder;
import com.calnolio.common.ide.sections.rest.ContainerPathRowBuilder;
import com.calnolio.common.ide.sections.rest.DeviatingNameRowBuilder;
import com.calnolio.common.ide.sections.rest.GenericClassesConfigurationTab;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.sections.rest.resources.OperationsRowBuilder;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceTab;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceUserActions;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RQLObjectClassNode extends AbstractRoleOperationsResourceNode implements RowBuilderConfigIDENode, OperationContentProvider, NamespaceHolder {

	/**
	 * One fixed-size list shared by all instances; the last entry limits the choosable operations
	 * to create and read.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			DeviatingNameRowBuilder.ROW_BUILDER,
			ChoosableJavaClassNameRowBuilder.ROW_BUILDER,
			ContainerPathRowBuilder.ROW_BUILDER,
			OperationsRowBuilder.CREATE_READ);

	/**
	 * Each node keeps exactly one operation object per supported type, which
	 * getSupportedOperations and doGetOperation hand out.
	 */
	private final IDECreateOperation createOperation = new IDECreateOperation(this);
	private final IDEReadOperation readOperation = new IDEReadOperation(this);
	private final NamespaceHolderDelegate namespaceHolderDelegate;

	@SuppressWarnings("unused")
	public RQLObjectClassNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
		super(context, configurationContainer);
		this.namespaceHolderDelegate = new NamespaceHolderDelegate();
	}

	@SuppressWarnings("unused")
	public RQLObjectClassNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
		// Namespace state is read from the map only when it holds
		// "propertyCurrentPathSegmentNumber"; otherwise the delegate starts with its defaults.
		if (propertyMap.containsKey("propertyCurrentPathSegmentNumber")) {
			this.namespaceHolderDelegate = new NamespaceHolderDelegate(importHandler, propertyMap);
		} else {
			this.namespaceHolderDelegate = new NamespaceHolderDelegate();
		}
		// Deferred until import finishes so that getObjectNode can find the child. This node
		// listens to the object node, and both listen to the schema when there is one.
		importHandler.addFinalizer(() -> {
			RQLObjectNode objectNode = getObjectNode();
			objectNode.registerIDENodeListener(this);
			IMDBSchemaNode imdbSchemaNode = getIMDBSchema();
			if (imdbSchemaNode != null) {
				imdbSchemaNode.registerIDENodeListener(this);
				imdbSchemaNode.registerIDENodeListener(objectNode);
			}
		});
	}

	@SuppressWarnings("unused")
	public static void initEditControllerProperties() {
		AbstractRoleOperationsResourceNode.initEditControllerProperties();
		IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE,
				DefaultRowBuilderTab.TAB_META_INFO,
				RQLNamespaceTab.TAB_META_INFO,
				GenericClassesConfigurationTab.TAB_META_INFO,
				SOURCE_CODE_TAB_META_INFOS,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public void finalizeCreation(IDEContext context) {
		Identifier name = getNodeName();
		// Drops one trailing "s" for the child's name, so "Orders" becomes "Order", while a name
		// that is just "s" stays as it is.
		if (name.stringValue().endsWith("s") && name.length() > 1) {
			name = Identifier.valueOf(name.subSequence(0, name.length() - 1));
		}
		CreateNodeAction operation = new CreateNodeAction(createDashboardDataKey(), new CreateNodeAction.DefaultNodeCreator(
				IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE),
				new NewNodeConfigurationContainer(name, IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE), this)), false, false);
		// Runs the child creation right away through the action handler, so getObjectNode on the
		// next line can find the new child.
		context.getActionHandler().executeNowUndoBeforeCurrentAction(context, operation);
		RQLObjectNode objectNode = getObjectNode();
		// The child is finalized before listeners are wired, and the superclass finalization runs
		// last.
		objectNode.finalizeCreation(context);
		objectNode.registerIDENodeListener(this);
		IMDBSchemaNode imdbSchemaNode = getIMDBSchema();
		if (imdbSchemaNode != null) {
			imdbSchemaNode.registerIDENodeListener(this);
			imdbSchemaNode.registerIDENodeListener(objectNode);
		}
		super.finalizeCreation(context);
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.REST_OBJECT_CLASS;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE;
	}

	@Override
	public boolean hasContainer(OperationType operationType, boolean request) {
		// CREATE has a request container only when some entry of the object node uses CREATE; READ
		// has only a response container; other types have none.
		switch (operationType) {
			case CREATE:
				return request && isCreateUsedIn(getObjectNode());
			case READ:
				return !request;
			default:
				return false;
		}
	}

	/**
	 * Collects the switched-on operations in CREATE, READ order; the list is empty when neither is
	 * enabled.
	 */
	public List<? extends Operation> getSupportedOperations() {
		List<Operation> operations = new ArrayList<>();
		if (isOperationSupported(OperationType.CREATE).isTrue()) {
			operations.add(this.createOperation);
		}
		if (isOperationSupported(OperationType.READ).isTrue()) {
			operations.add(this.readOperation);
		}
		return operations;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
		super.nodeChanged(context, changedNode, event);
		// Revalidates when the object node changes, because validateOperations depends on which of
		// its entries use CREATE.
		if (changedNode.equals(getObjectNode())) {
			context.getNodeManager().scheduleValidation(this);
		}
	}

	public RQLObjectNode getObjectNode() {
		// Relies on the object node being the first project child, as finalizeCreation creates it.
		return (RQLObjectNode) getProjectChildren().get(0);
	}

	@Override
	public ContentValueType getRequestContentValueType() {
		// Request and response both describe the object node with the array flag false; whether a
		// payload is a list is decided by isRequestArray and isResponseArray.
		return new ContainerResourceContentValueType(
				getObjectNode(),
				getObjectNode().getName(),
				getObjectNode().getResourceDescription(),
				false);
	}

	@Override
	public boolean isRequestArray(OperationType operationType) {
		return false;
	}

	@Override
	public ContentValueType getResponseContentValueType() {
		return new ContainerResourceContentValueType(
				getObjectNode(),
				getObjectNode().getName(),
				getObjectNode().getResourceDescription(),
				false);
	}

	@Override
	public boolean isResponseArray(OperationType operationType) {
		// READ returns a list of objects, while CREATE sends and returns single objects.
		return operationType == OperationType.READ;
	}

	@Override
	public NamespaceHolderDelegate getNamespaceHolderDelegate() {
		return this.namespaceHolderDelegate;
	}

	@Override
	public boolean holdsDynamicNamespace() {
		return true;
	}

	@Override
	protected Operation doGetOperation(OperationType operationType) {
		switch (operationType) {
			case CREATE:
				return this.createOperation;
			case READ:
				return this.readOperation;
			default:
				// Any type other than CREATE or READ has no operation here.
				return null;
		}
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(validationResult, externalAccessManager);
		this.namespaceHolderDelegate.validate(validationResult, getProjectNode().getLanguageLevel());
	}

	@Override
	void validateOperations(ValidationResult validationResult) {
		RQLObjectNode objectNode = getObjectNode();
		// Reports an error when CREATE is switched on but no entry of the object node uses it,
		// matching the request-container rule in hasContainer.
		if (isOperationSupported(OperationType.CREATE).isTrue() && !isCreateUsedIn(objectNode)) {
			validationResult.error(UITextBlock.textDE("Die Operation '%1' ist für kein Feld im Inhalt des Elements '%2' erlaubt!")
					.param("%1", Name.safeValueOf(OperationType.CREATE.name()))
					.param("%2", TextBlock.safeValueOf(objectNode.toString()))
					.build());
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		super.fillInAdditionalProperties(propertyMap);
		this.namespaceHolderDelegate.fillPropertyMap(propertyMap);
	}

	@Override
	protected void childAdded(@Nullable IDEContext context, AbstractIDENode childNode) {
		super.childAdded(context, childNode);
		// Imports (null context) and pastes are skipped, so the namespace wrapper is created only
		// when an object node is added interactively.
		if (context == null || isPasteInProgress()) {
			return;
		}
		if (childNode instanceof RQLObjectNode) {
			RQLObjectNode objectNode = (RQLObjectNode) childNode;
			// Wraps the newly added object node in a namespace node with this node as holder; the
			// action handler runs it after the current action's undo position.
			CreateNodeAction action = new CreateNodeAction(createDashboardDataKey(),
					RQLNamespaceUserActions.WrappedNamespaceNodeCreator.createWrappedNamespaceNodeCreator(objectNode, this, this), false, false);
			context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, action);
		}
	}

	private boolean isCreateUsedIn(RQLObjectNode objectNode) {
		return objectNode.isOperationUsedInEntries(OperationType.CREATE);
	}
}
