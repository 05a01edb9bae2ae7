/*
 * Models a singleton REST resource that offers only read and update and is itself a NamespaceNode.
 * Compared with a dynamic object node it has no delete operation, uses the row builders without
 * create content, and isDynamic returns false. It registers itself as a listener on the IMDB
 * schema node when one is found. A new node does this in finalizeCreation; an imported node does
 * it in a finalizer handed to the import handler, so the lookup waits until the handler runs its
 * finalizers.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;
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
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node for a singleton resource
 */
public class RQLSingletonNode
    extends AbstractRoleOperationsResourceNode
    implements RowBuilderConfigIDENode, OperationContentProvider, NamespaceNode
{
    /**
     * Same row layout as the object node but with READ_UPDATE operations and NO_CREATE content.
     * The static fixed-size list is shared by every instance.
     */
    private final static List<RowBuilder> rowBuilders = Arrays.asList(
        DeviatingNameRowBuilder.ROW_BUILDER,
        ChoosableJavaClassNameRowBuilder.ROW_BUILDER,
        ContainerPathRowBuilder.ROW_BUILDER,
        BaseInterfacesListRowBuilder.ROW_BUILDER,
        OperationsRowBuilder.READ_UPDATE,
        ResourceContentRowBuilder.NO_CREATE_ROW_BUILDER
    );


    /**
     * Only read and update exist here; both receive this node as their content provider.
     */
    private final IDEReadOperation    readOperation    = new IDEReadOperation(this);
    private final IDEUpdateOperation  updateOperation  = new IDEUpdateOperation(this);


    public RQLSingletonNode(IDEContext aIdeContext, NewNodeConfigurationContainer configuration)
    {
    	super(aIdeContext, configuration);
    }
    
    
    public RQLSingletonNode(ImportHandler aImportHandler, Map<String, Data> additionalProperties)
    {
		super(aImportHandler, additionalProperties);
		// The schema lookup is deferred to a finalizer instead of running inside the constructor.
		// If no schema node is found then, no listener is registered.
		aImportHandler.addFinalizer(() ->
			{
			final IMDBSchemaNode schemaNode = getIMDBSchema();
			if (schemaNode != null)
				{
				schemaNode.registerIDENodeListener(this);
				}
			});
	}

	/**
	 * Registers after the parent's registrations, with the same tabs as the object node minus the
	 * namespace tab.
	 */
	public static void initEditControllerProperties()
    {
		AbstractRoleOperationsResourceNode.initEditControllerProperties();
    	IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_SINGLETON, URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
    	IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_SINGLETON,
    		DefaultRowBuilderTab.TAB_META_INFO,
    		GenericClassesConfigurationTab.TAB_META_INFO,
    		SOURCE_CODE_TAB_META_INFOS,
    		IDEDescriptionTab.TAB_META_INFO
    	);
    }

	
	/**
	 * The listener is registered before the parent's finalizeCreation runs; without a schema node
	 * this step is skipped.
	 */
	@Override
	public void finalizeCreation(IDEContext aIdeContext)
	{
		final IMDBSchemaNode schemaNode = getIMDBSchema();
		if (schemaNode != null)
			{
			schemaNode.registerIDENodeListener(this);
			}
		super.finalizeCreation(aIdeContext);
	}



	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_RQL_SINGLETON;
	}
	
	
	@Override
	public @NotNull NodeClassType getNodeClassType()
	{
		return NodeClassType.REST_SINGLETON;
	}
	
	
	/**
	 * As in the object node: READ has a container only in the response, UPDATE only in the
	 * request, and every other type has none.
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
	 * New list on each call in the order READ, UPDATE, with only the operations
	 * isOperationSupported accepts.
	 */
	public List<? extends Operation> getSupportedOperations()
	{
		List<Operation> operations = new ArrayList<>();
		if (isOperationSupported(OperationType.READ).isTrue()) operations.add(readOperation);
		if (isOperationSupported(OperationType.UPDATE).isTrue()) operations.add(updateOperation);
		return operations;
	}
	
	
	@Override
	public boolean isDynamic()
	{
		return false;
	}
	

	/**
	 * Although marked nullable, both branches return a new object: a container type when the
	 * content is a table, otherwise a data structure type.
	 */
	@Override
	public @Nullable ContentValueType getRequestContentValueType()
	{
        if (isContentTable()) return new ContainerResourceContentValueType(this, getName(), getResourceDescription(), true);
        
        return new DataStructureContentValueType(getName(), getResourceDescription(), this);
	}


    @Override
    public boolean isRequestArray(OperationType aOperationType)
    {
        return false;
    }


	/**
	 * Built exactly like the request side, so request and response share one shape.
	 */
	@Override
	public @Nullable ContentValueType getResponseContentValueType()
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
	 * DELETE, CREATE and any other type fall through to null, since this node holds no operation
	 * for them.
	 */
	@Override
	protected Operation doGetOperation(OperationType aOperationType)
	{
		switch (aOperationType)
		{
			case READ: { return readOperation; }
			case UPDATE: { return updateOperation; }
			
			default: break;
		}
		
		return null;
	}
	
	

    /**
     * A supported READ or UPDATE unused by all content entries yields the German error. Per-field
     * errors for CREATE, READ and UPDATE are then added as well.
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
}
