/*
 * Pipeline source that writes a single row holding the current values of a user-chosen list of
 * field nodes. The list lives in fieldNodeReferences: the import constructor reads it,
 * fillInAdditionalProperties writes it back, and FieldListChangeOperation edits it and rebuilds
 * the output column metadata each time the list is set. The kill, key-change and change callbacks
 * keep the list and the "outputMetaData" property in step with the referenced field nodes through
 * undoable actions. Validation requires at least one field and distinct field names.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.FieldProviderNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class FieldProviderNode extends AbstractProviderNode
{
    /**
     * Field node properties whose changes leave the output schema alone; nodeChanged skips
     * rebuilding the metadata for them.
     */
    private static final Set<String> nonFieldChangeProperties = new HashSet<>(Arrays.asList("debugEnabled", "keyFieldDebugValue"));

    /**
     * Key under which the reference list is stored in the node values and addressed by the list
     * actions and the change operation.
     */
    public static final String PROPERTY_FIELD_NODE_LIST = "fieldProviderFieldNodeList";

    /**
     * Ordered list; its order sets the column order in buildColumnMetaData, and it may hold the
     * same name more than once, which doValidate reports.
     */
    private final List<NodeReferenceComplexProperty<IDEFieldNode>> fieldNodeReferences = new ArrayList<>();

    public FieldProviderNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeContainerData)
    {
        // A new node starts with an empty field list and FIXED output.
        super(ideContext, newNodeContainerData, AbstractPipelineEntryNode.OutputType.FIXED);
    }

    public FieldProviderNode(ImportHandler importHandler, Map<String, Data> nodeValues)
    {
        super(importHandler, nodeValues);

        // Each element of the stored list must be a ReadableDataMap describing one node reference.
        ReadableDataList fieldNodeRefList = (ReadableDataList) nodeValues.get(PROPERTY_FIELD_NODE_LIST);

        for (Object fieldNodeRef : fieldNodeRefList)
            fieldNodeReferences.add(new NodeReferenceComplexProperty<>(importHandler, this, (ReadableDataMap) fieldNodeRef));
    }

    public static void initEditControllerProperties()
    {
        AbstractProviderNode.initEditControllerProperties();

        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FIELD_PROVIDER_NODE, FixedOutputTab.TAB_META_INFO, FieldProviderNodeConfigurationTab.TAB_META_INFO);

        // With this operation registered, every change to PROPERTY_FIELD_NODE_LIST goes through
        // its setList, which also rebuilds the output metadata.
        IDENodeEditController.registerPropertyChangeOperation(new FieldListChangeOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_FIELD_PROVIDER_NODE;
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger logger, ClassLoader customClassLoader, DataProvider dataProvider) throws ScriptExecutionException
    {
        return new IDEDataRowProvider(logger)
        {
            private IDEExecutionContext executionContext;

            @Override
            public void init(IDEExecutionContext executionContext, DataRowMetaData outputStructure) throws ScriptExecutionException
            {
                // Stops the run before any row is written when no field is selected.
                if (getFieldNodes().isEmpty())
                    throw new ScriptExecutionException(UIText.DE("Es sind keine Felder festgelegt!"));

                this.executionContext = executionContext;
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException
            {
                // One column per field, addressed by the field node's name, with the value read
                // through the execution context's data provider under the reference's dashboard
                // data key; the dataProvider argument is not used here.
                for (NodeReferenceComplexProperty<IDEFieldNode> fieldNodeRef : getFieldNodes())
                {
                    IDEFieldNode fieldNode = fieldNodeRef.getNode(executionContext.getExternalAccessManager().getNodeResolver());
                    row.set(fieldNode.getNodeName().stringValue(), executionContext.getDataProvider().getValue(fieldNodeRef.createDashboardDataKey()));
                }

                // Exactly one row is written per run, however many fields there are.
                row.write();
            }

            @Override
            public void cleanup(Throwable throwable) throws Exception
            {
                // Nothing was opened, so cleanup only drops the context reference.
                this.executionContext = null;
            }
        };
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext)
    {
        super.nodeKilled(ideContext, killContext);

        // Only deletions of field nodes matter; the loop stops at the first reference to the
        // deleted node, so only one matching entry is removed per call.
        if (killContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE))
        {
            for (NodeReferenceComplexProperty<IDEFieldNode> fieldNodeRef : fieldNodeReferences)
            {
                if (fieldNodeRef.pointsToNode(killContext.getDashboardDataKey()))
                {
                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new RemoveComplexListRowAction(this, PROPERTY_FIELD_NODE_LIST, fieldNodeRef), true);

                    // A null old value together with the list makes listeners treat the list as
                    // changed.
                    firePropertyChangeEvent(ideContext, PROPERTY_FIELD_NODE_LIST, null, fieldNodeReferences);

                    break;
                }
            }
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext)
    {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        if (keyChangeContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE))
        {
            for (NodeReferenceComplexProperty<IDEFieldNode> fieldNodeRef : fieldNodeReferences)
            {
                // Matched on the old key; the action's function updates that reference in place to
                // the new key and returns the same object as the replacement row.
                if (fieldNodeRef.pointsToNode(keyChangeContext.getOldNodeKey()))
                {
                    NodeReferenceComplexProperty<IDEFieldNode> oldValue = fieldNodeRef;

                    ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new ChangeComplexListRowAction<>(this, PROPERTY_FIELD_NODE_LIST, oldValue, (context, fieldNode) ->
                    {
                        fieldNode.updateNodeKey(context.getExternalAccessManager().getNodeResolver(), keyChangeContext);
                        return fieldNode;
                    }), true);

                    break;
                }
            }
        }
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent event)
    {
        super.nodeChanged(ideContext, node, event);

        // Any changed field node triggers this, whether or not it is in the list; for example, a
        // rename or a type change produces a new column name or type.
        if (node instanceof IDEFieldNode)
        {
            if (!nonFieldChangeProperties.contains(event.getPropertyName()))
            {
                ColumnMetaData metaData = buildColumnMetaData(ideContext.getExternalAccessManager().getNodeResolver());
                // The rebuilt schema is applied as an undoable change of the "outputMetaData"
                // property.
                PropertyChangeAction action = new PropertyChangeAction(ideContext, this, "outputMetaData", metaData);
                ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, action, true);

                firePropertyChangeEvent(ideContext, PROPERTY_FIELD_NODE_LIST, null, fieldNodeReferences);
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // IDEFieldNode is added to the classes supported by the superclass.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
    {
        super.doValidate(result, externalAccessManager);

        // Unresolved references are skipped without an error; only resolved fields are checked for
        // duplicate names. Example: three fields all named A give two errors, one for the second
        // and one for the third.
        if (fieldNodeReferences.isEmpty())
            result.error(UIText.DE("Bitte w\u00e4hlen Sie mindestens ein Feld!"));
        else
        {
            NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
            Set<Identifier> fieldNames = new HashSet<>();

            for (NodeReferenceComplexProperty<IDEFieldNode> e : fieldNodeReferences)
            {
                IDEFieldNode fieldNode = e.getNode(nodeResolver);

                if (fieldNode != null)
                {
                    if (!fieldNames.add(fieldNode.getNodeName()))
                        result.error(UIText.textDE("Es existiert bereits ein Feld mit dem Namen '%1'.").param("%1", fieldNode.getNodeName()).build());
                }
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> additionalProperties)
    {
        super.fillInAdditionalProperties(additionalProperties);

        // Written under the same key that the import constructor reads back.
        additionalProperties.put(PROPERTY_FIELD_NODE_LIST, PipelineUtil.convertPropertyListToReadableDataList(fieldNodeReferences));
    }

    private List<NodeReferenceComplexProperty<IDEFieldNode>> getFieldNodes()
    {
        // Returns the live list rather than a copy, so FieldListChangeOperation works on the
        // node's own list.
        return fieldNodeReferences;
    }

    /**
     * Skips unresolved fields, NIL or empty names, repeated names and fields without a base data
     * type. The name is recorded before the type is checked, so the first field with a given name
     * decides. Example: A with no base type, then A as Int32, then B as VarChar gives only column
     * B.
     */
    private ColumnMetaData buildColumnMetaData(NodeResolver nodeResolver)
    {
        List<ColumnConfiguration> columns = new ArrayList<>();
        Set<Identifier> fieldNames = new HashSet<>();

        for (NodeReferenceComplexProperty<IDEFieldNode> e : fieldNodeReferences)
        {
            IDEFieldNode fieldNode = e.getNode(nodeResolver);

            if (fieldNode != null)
            {
                Identifier fieldName = fieldNode.getNodeName();

                if (!fieldName.isNIL() && fieldName.length() > 0)
                {
                    if (fieldNames.add(fieldName))
                    {
                        DataType baseDataType = fieldNode.getUserDefinedDataType(nodeResolver).getBaseDataType();

                        if (baseDataType != null)
                        {
                            // The column is named with getName(), while start addresses columns by
                            // getNodeName().
                            ColumnConfiguration columnConfig = ColumnConfiguration.createBuilder()
                                    .setColumnName(fieldNode.getName())
                                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(baseDataType))
                                    .build();

                            columns.add(columnConfig);
                        }
                    }
                }
            }
        }

        return new ColumnMetaData(columns);
    }

    /**
     * Connects PROPERTY_FIELD_NODE_LIST to the node's live list so that list edits also refresh
     * the output schema.
     */
    private static class FieldListChangeOperation extends AbstractListPropertyChangeOperation<FieldProviderNode, NodeReferenceComplexProperty<IDEFieldNode>>
    {
        @Override
        protected List<NodeReferenceComplexProperty<IDEFieldNode>> getList(IDEContext ideContext, FieldProviderNode node)
        {
            return node.getFieldNodes();
        }

        @Override
        protected void setList(IDEContext ideContext, FieldProviderNode node, List<NodeReferenceComplexProperty<IDEFieldNode>> list)
        {
            super.setList(ideContext, node, list);
            ColumnMetaData metaData = node.buildColumnMetaData(ideContext.getExternalAccessManager().getNodeResolver());
            // The rebuilt metadata is recorded with the action in progress, so it changes together
            // with the list.
            PropertyChangeAction.executeWithCurrentAction(ideContext, node, "outputMetaData", metaData);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_FIELD_NODE_LIST;
        }
    }
}
