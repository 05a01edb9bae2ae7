/*
 * Models a dynamic REST object resource in the IDE node tree that offers read, update and delete
 * operations and also holds namespace settings through a NamespaceHolderDelegate. The three
 * operation objects are created once per node. doGetOperation hands them out by type, and
 * getSupportedOperations hands them out filtered by isOperationSupported. Request and response
 * content both branch on isContentTable in the same way, so the two sides always take the same
 * form. The delegate is either restored from imported properties or created empty, is validated
 * against the project's language level, and writes its state in fillInAdditionalProperties. Adding
 * certain namespace child nodes schedules an extra CreateNodeAction through the IDE's action
 * handler.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolderDelegate;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;
import com.calnolio.common.ide.operations.IDEDeleteOperation;
import com.calnolio.common.ide.operations.IDEReadOperation;
import com.calnolio.common.ide.operations.IDEUpdateOperation;
import com.calnolio.common.ide.operations.OperationContentProvider;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.ChoosableJavaClassNameRowBuilder;
import com.calnolio.common.ide.sections.rest.ContainerPathRowBuilder;
import com.calnolio.common.ide.sections.rest.DeviatingNameRowBuilder;
import com.calnolio.common.ide.sections.rest.GenericClassesConfigurationTab;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.sections.rest.resources.BaseInterfacesListRowBuilder;
import com.calnolio.common.ide.sections.rest.resources.OperationsRowBuilder;
import com.calnolio.common.ide.sections.rest.resources.ResourceContentRowBuilder;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceTab;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceUserActions;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node for a dynamic rest object
 */
public class RQLObjectNode
    extends AbstractRoleOperationsResourceNode
    implements RowBuilderConfigIDENode, OperationContentProvider, NamespaceHolder, ActivatableUserActionNode
{
    /**
     * Row builders for the default row builder tab, in display order. The list is static, so every
     * instance shares it, and getRowBuilderList returns it directly. Arrays.asList gives a
     * fixed-size list, so adding or removing entries would throw.
     */
    private final static List<RowBuilder> rowBuilders = Arrays.asList(
        DeviatingNameRowBuilder.ROW_BUILDER,
        ChoosableJavaClassNameRowBuilder.ROW_BUILDER,
        ContainerPathRowBuilder.ROW_BUILDER,
        BaseInterfacesListRowBuilder.ROW_BUILDER,
        OperationsRowBuilder.READ_UPDATE_DELETE,
        ResourceContentRowBuilder.ROW_BUILDER
    );


    /**
     * The read and update operations receive this node, which implements OperationContentProvider;
     * the delete operation is built without a node.
     */
    private final IDEReadOperation    readOperation    = new IDEReadOperation(this);
    private final IDEUpdateOperation  updateOperation  = new IDEUpdateOperation(this);
    private final IDEDeleteOperation  deleteOperation  = new IDEDeleteOperation();

 
    /**
     * Final and assigned in both constructors; only the import constructor can fill it from stored
     * properties.
     */
    private final NamespaceHolderDelegate namespaceHolderDelegate;


    public RQLObjectNode(IDEContext aIdeContext, NewNodeConfigurationContainer configuration)
    {
    	super(aIdeContext, configuration);
    	namespaceHolderDelegate = new NamespaceHolderDelegate();
    }
    
    
    public RQLObjectNode(ImportHandler aImportHandler, Map<String, Data> additionalProperties)
    {
		super(aImportHandler, additionalProperties);
		// Stored state is read back into the delegate only when the imported properties contain
		// the key "propertyCurrentPathSegmentNumber"; without it the delegate starts empty, as it
		// does for a newly created node.
		if (additionalProperties.containsKey("propertyCurrentPathSegmentNumber"))
			{
			namespaceHolderDelegate = new NamespaceHolderDelegate(aImportHandler, additionalProperties);
			}
		else
			{
			namespaceHolderDelegate = new NamespaceHolderDelegate();
			}
	}


	/**
	 * The parent's registrations run first. The tab list, including RQLNamespaceTab, is registered
	 * under this node's meta info ID in argument order.
	 */
	public static void initEditControllerProperties()
    {
		AbstractRoleOperationsResourceNode.initEditControllerProperties();
    	IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE, URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
    	IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE,
    		DefaultRowBuilderTab.TAB_META_INFO,
    		RQLNamespaceTab.TAB_META_INFO,
    		GenericClassesConfigurationTab.TAB_META_INFO,
    		SOURCE_CODE_TAB_META_INFOS,
    		IDEDescriptionTab.TAB_META_INFO
    	);
    }


    
    @Override
    public NamespaceHolderDelegate getNamespaceHolderDelegate()
    {
    	return namespaceHolderDelegate;
    }
    
	
	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE;
	}


	@Override
	public @NotNull NodeClassType getNodeClassType()
	{
		return NodeClassType.REST_OBJECT;
	}


	/**
	 * Cutting and deleting are both switched off for this node type.
	 */
	@Override
	public boolean isCutActionEnabled()
	{
		return false;
	}
	
	
	@Override
	public boolean isDeleteActionEnabled()
	{
		return false;
	}


	
	@Override
	public boolean isDynamic()
	{
		return true;
	}


	/**
	 * Builds a new list on each call, in the order READ, UPDATE, DELETE, holding only the
	 * operations whose isOperationSupported result is true; with none supported the list is empty.
	 */
	public List<? extends Operation> getSupportedOperations()
	{
		List<Operation> operations = new ArrayList<>();
		if (isOperationSupported(OperationType.READ).isTrue()) operations.add(readOperation);
		if (isOperationSupported(OperationType.UPDATE).isTrue()) operations.add(updateOperation);
		if (isOperationSupported(OperationType.DELETE).isTrue()) operations.add(deleteOperation);
		return operations;
	}
	

	/**
	 * READ has a container only in the response: isRequestMethod false gives true. UPDATE has one
	 * only in the request. Every other type gets false on both sides.
	 */
	@Override
    public boolean hasContainer(OperationType aOperationType, boolean isRequestMethod)
    {
        switch (aOperationType)
        {
            case READ: { return !isRequestMethod; }
            case UPDATE: { return isRequestMethod; }
            
            default:
            {
                return false;
            }
        }
    }
	
	
	/**
	 * Table content becomes a ContainerResourceContentValueType with the flag true; anything else
	 * becomes a DataStructureContentValueType built from the same name and description.
	 */
	@Override
	public ContentValueType getRequestContentValueType()
	{
        if (isContentTable()) return new ContainerResourceContentValueType(this, getName(), getResourceDescription(), true);
        return new DataStructureContentValueType(getName(), getResourceDescription(), this);
	}


    @Override
    public boolean isRequestArray(OperationType aOperationType)
    {
        return false;
    }
	
    
	@Override
	public ContentValueType getResponseContentValueType()
	{
        if (isContentTable()) return new ContainerResourceContentValueType(this, getName(), getResourceDescription(), true);
        return new DataStructureContentValueType(getName(), getResourceDescription(), this);
	}


    @Override
    public boolean isResponseArray(OperationType aOperationType)
    {
        return false;
    }
	
	
	@Override
	public @NotNull List<RowBuilder> getRowBuilderList()
	{
		return rowBuilders;
	}


	/**
	 * Wraps toString() between "%" and "URIPathSegment%"; a toString of "Foo" gives the segment
	 * "%FooURIPathSegment%".
	 */
	public URIPathSegment getURIPathSegment()
	{
		return URIPathSegment.valueOf("%" + toString() + "URIPathSegment%");
	}
	

	/**
	 * Returns the same instances that getSupportedOperations uses, but without checking whether
	 * they are supported; CREATE and any other type give null.
	 */
	@Override
	protected Operation doGetOperation(OperationType aOperationType)
	{
		switch (aOperationType)
		{
			case READ: { return readOperation; }
			case UPDATE: { return updateOperation; }
			case DELETE: { return deleteOperation; }
			
			default: break;
		}
		
		return null;
	}
	
	
	/**
	 * The parent checks run first, then the delegate's checks. The project's language level is
	 * passed to the delegate, so a project node must be reachable.
	 */
	@Override
	protected void doValidate(ValidationResult aResult, IDEExternalAccessManager aManager)
	{
		super.doValidate(aResult, aManager);
		namespaceHolderDelegate.validate(aResult, getProjectNode().getLanguageLevel());
	}
	
	
    /**
     * A supported READ or UPDATE that no content entry uses adds the German error with the
     * operation name put in for %1. Then, for CREATE, READ and UPDATE, every error from the
     * per-field check is added. DELETE takes part in neither step.
     */
    @Override
    void validateOperations(ValidationResult aResult)
    {
        for (OperationType operationType : Arrays.asList(OperationType.READ, OperationType.UPDATE))
        {
            if (isOperationSupported(operationType).isTrue() && !isOperationUsedInEntries(operationType))
                aResult.error(UIText.textDE("Die Operation '%1' ist bei keinem Feld im Inhalt dieser Ressource erlaubt!")
                    .param("%1", Text.safeValueOf(operationType.name()))
                    .build());
        }
        
        Arrays.asList(OperationType.CREATE, OperationType.READ, OperationType.UPDATE).forEach(
            op -> errorsForFieldsWhichDoNotUseOperationInDataStructureEntries(op).forEach(aResult::error)
        );
    }



	@Override
	protected void fillInAdditionalProperties(Map<String, Data> aPropertyMap)
	{
		// The parent's properties are written first, then the delegate adds its own to the same
		// map.
		super.fillInAdditionalProperties(aPropertyMap);
		namespaceHolderDelegate.fillPropertyMap(aPropertyMap);
	}
	
	

	@Override
	protected void structureChanged(@Nullable IDEContext aIdeContext, StructureChangeContext aContext)
	{
		super.structureChanged(aIdeContext, aContext);
		// With a null context no event is fired at all.
		if (aIdeContext != null)
			{
			// Notify listeners that the namespace holder may have changed
			firePropertyChangeEvent(aIdeContext, "propertyNamespaceHolderNode", null, null);
			}
	}
	
	

	@Override
	protected void childAdded(@Nullable IDEContext aIdeContext, AbstractIDENode aChildNode)
	{
		super.childAdded(aIdeContext, aChildNode);
		// Fires only when a context is present, no paste is running, and the child is a
		// NamespaceNode whose meta info ID is the object class, singleton or service node. The
		// action is queued through executeAfterUndoBeforeCurrentAction with a wrapped creator
		// built from the child and this node. Skipping during paste means pasted children do not
		// queue it.
		if (aIdeContext != null && !isPasteInProgress() && aChildNode instanceof NamespaceNode && Arrays.asList(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, IDENodeMetaInfo.NODE_ID_RQL_SINGLETON, IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE).contains(aChildNode.getNodeMetaInfoID()))
			{
			aIdeContext.getActionHandler().executeAfterUndoBeforeCurrentAction(aIdeContext, 
				new CreateNodeAction(createDashboardDataKey(), 
					RQLNamespaceUserActions.WrappedNamespaceNodeCreator.createWrappedNamespaceNodeCreator((AbstractIDENode & NamespaceNode)aChildNode, this, this),
					false,
					false));
			}
	}
}
