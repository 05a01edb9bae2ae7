/*
 * Configuration shared by the variable provider node and the variable transformer node: the list
 * of referenced field and table nodes, plus the fixed two-column output layout. The list is saved
 * and loaded under its own key and can be edited through a list operation that a static block
 * registers. When a referenced field or table node is killed, references to it are removed; when
 * its key changes, references are updated. Both happen through compound actions on the owning
 * node. A change in any observed IDE node fires the list's change event again on the owning node.
 */
package com.calnolio.common.ide.nodes.pipeline.variable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReferenceListConfigurationOperation;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.AnyData;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class VariableNodeConfiguration implements NodeConfiguration, IDENodeObserver {

    /**
     * Key used for saving, for change events, and as the property that remove and change row
     * actions address on the owning node.
     */
    public static final String PROPERTY_VARIABLE_NODE_LIST = "insertVariableNodeList";

    /**
     * Column names shared by both nodes: the provider writes rows by these names, and the
     * transformer's default mappings use them.
     */
    static final Name elementIdName = Name.valueOf("ElementID");
    static final Name valueName = Name.valueOf("Value");
    /**
     * Output layout with ElementID of type UUID and Value of type AnyData; both node types pass it
     * to their super constructors.
     */
    static ColumnMetaData columnMetaData = new ColumnMetaData(
            Arrays.asList(ColumnConfiguration.createBuilder()
                            .setColumnName(elementIdName)
                            .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) UUID.TYPE)).build(),
                    ColumnConfiguration.createBuilder()
                            .setColumnName(valueName)
                            .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) AnyData.TYPE)).build()));

    /**
     * Meta info ids of the only node kinds whose kill or key change can affect the references;
     * events for other kinds are ignored.
     */
    static Set<NodeID> referenceNodeClasses = Stream.of(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, IDENodeMetaInfo.NODE_ID_IDE_TABLE_NODE).collect(Collectors.toSet());

    /**
     * Runs once when the class is initialized and registers the list operation that reaches the
     * list through getNodeReferenceList.
     */
    static
    {
        IDENodeEditController.registerPropertyChangeOperation((new NodeReferenceListConfigurationOperation<>(PROPERTY_VARIABLE_NODE_LIST, VariableNodeConfiguration::getNodeReferenceList)));
    }

    /**
     * The live list; getNodeReferenceList returns it directly, so the provider and the editor
     * operation see every change.
     */
    private final List<NodeReferenceComplexProperty<AbstractIDENode>> nodeReferences = new ArrayList<>();
    /**
     * The owning node; every action and change event targets it.
     */
    private final AbstractPipelineEntryNode node;

    VariableNodeConfiguration(AbstractPipelineEntryNode node)
    {
        this.node = node;
    }

    /**
     * Import constructor: sets the owner first, then appends references read from the data map.
     */
    VariableNodeConfiguration(AbstractPipelineEntryNode context, ImportHandler importHandler, Map<String, Data> dataMap)
    {
        this(context);
        loadNodeReferences(importHandler, dataMap);
    }

    public List<NodeReferenceComplexProperty<AbstractIDENode>> getNodeReferenceList()
    {
        return nodeReferences;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> dataMap) {
        dataMap.put(PROPERTY_VARIABLE_NODE_LIST, PipelineUtil.convertPropertyListToReadableDataList(nodeReferences));
    }

    @Override
    public void validate(ValidationResult result, NodeResolver nodeResolver) {
        // Only emptiness is checked here; a reference that cannot be resolved is not reported.
        if(nodeReferences.isEmpty())
        {
            result.error(UIText.DE("Bitte wählen Sie mindestens eine Variable!"));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {
        // Any AbstractIDENode change fires the list event again, so views that show the references
        // can refresh.
        if(ideNode instanceof AbstractIDENode)
        {
            firePropertyChange(context);
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Each reference that points to the killed node's dashboard key gets its own remove
        // action. If two references point to node X, killing X adds two actions to one compound
        // action, which is run only if it is not empty.
        if(referenceNodeClasses.contains(killContext.getNodeMetaInfoID()))
        {
            CompoundAction compoundAction = new CompoundAction();

            nodeReferences.stream()
                    .filter(complexProperty -> complexProperty.pointsToNode(killContext.getDashboardDataKey()))
                    .map(complexProperty -> new RemoveComplexListRowAction<>(node, PROPERTY_VARIABLE_NODE_LIST, complexProperty))
                    .forEach(compoundAction::addAction);

            if(!compoundAction.isEmpty())
            {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction, true);
            }
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
        if(referenceNodeClasses.contains(changeContext.getNodeMetaInfoID()))
        {
            // Builds a compound change over the list. The per-row function ignores its two
            // arguments and updates the same reference to the new key in place; the action is run
            // only if it is not empty.
            CompoundAction action =
                    ChangeComplexListRowAction.modifyComplexList(node, PROPERTY_VARIABLE_NODE_LIST, nodeReferences,
                            p -> (c, c2) ->
                            {
                                p.updateNodeKey(context.getExternalAccessManager().getNodeResolver(), changeContext);
                                return p;
                            });

            action.executeIfNotEmpty(context);
        }
    }

    /**
     * Expects a ReadableDataList under the key whose elements are ReadableDataMaps, and appends
     * without clearing. It is final because a constructor calls it.
     */
    final void loadNodeReferences(ImportHandler importHandler, Map<String, Data> dataMap)
    {
        ReadableDataList readableDataList = (ReadableDataList)dataMap.get(PROPERTY_VARIABLE_NODE_LIST);

        readableDataList.forEach(data -> nodeReferences.add(new NodeReferenceComplexProperty<>(importHandler, node, (ReadableDataMap)data)));
    }

    void reinitialize(IDEContext context, ImportHandler importHandler, Map<String, Data> dataMap) {
        // Cleared first so that loading does not add to the old references; the change event is
        // then queued with invokeLater.
        nodeReferences.clear();
        loadNodeReferences(importHandler, dataMap);
        LNSwingUtilities.invokeLater(() -> firePropertyChange(context));
    }

    private void firePropertyChange(IDEContext context)
    {
        // The old value is null and the new value is the live list.
        node.firePropertyChangeEvent(context, PROPERTY_VARIABLE_NODE_LIST, null, nodeReferences);
    }
}
