/*
 * Pipeline node that keeps an ordered list of filter containers plus a connector and builds the
 * run-time FilterDataRowsTransformer, which reads both through the package-private getters. The
 * list and connector are written into the pipeline description by fillInAdditionalProperties and
 * read back by restoreFromMap, on import as well as on reinitialisation. Kills and key changes of
 * other nodes are passed to each container, and the resulting modifiers are applied through
 * ChangeComplexListRowAction. doUpdateConfig drops containers whose column has left the input, and
 * the static registration wires up the edit tabs and the two property-change operations.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.filter;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.filter.FilterDataRowsTransformerNodeTab;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class FilterDataRowsTransformerNode extends AbstractTransformerNode {

    /**
     * Used both as keys in the persisted description and as property-change names, so the
     * registered operations and the events fired below refer to the same strings.
     */
    public static final String PROPERTY_FILTER_CONTAINER_LIST = "filterTransformerFilterContainerList";
    public static final String PROPERTY_CONNECTOR = "filterTransformerConnector";

    /**
     * Final and shared: getFilterContainers hands out this very list, so reinitialisation clears
     * it in place instead of replacing it.
     */
    private final List<FilterContainer> filterContainers = new ArrayList<>();
    private Connector connector;

    public FilterDataRowsTransformerNode(
            final IDEContext ideContext, final NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
        // New nodes start with an empty filter list and the AND connector.
        this.connector = Connector.AND;
    }

    public FilterDataRowsTransformerNode(
            final ImportHandler importHandler,
            final Map<String, Data> pipelineNodeDescription) {
        super(importHandler, pipelineNodeDescription);
        // Runs after the superclass constructor, by which point the field initializer has created
        // the list this fills.
        restoreFromMap(importHandler, pipelineNodeDescription);
    }

    public static void initEditControllerProperties() {
        // The superclass's properties are registered first, then the four tabs for this node's
        // meta-info id and the operations for the container list and connector properties.
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE,
                FilterDataRowsTransformerNodeTab.TAB_META_INFO,
                InputEqualsOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(
                new FilterContainerListOperation(),
                new ConnectorOperation());
    }


    @Override
    public IDEDataRowTransformer createDataRowTransformer(final ProcessLogger logWrapper, final ClassLoader classLoader)
            throws ScriptExecutionException {
        return new FilterDataRowsTransformer(logWrapper, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_FILTER_DATA_ROWS_TRANSFORMER_NODE;
    }

    @Override
    public void nodeKilled(final IDEContext ideContext, final IDENodeKillContext nodeKillContext) {
        super.nodeKilled(ideContext, nodeKillContext);

        // Each container decides through its own nodeKilled whether it refers to the killed node,
        // and the modifiers are gathered into a single complex-list action on the container list
        // property.
        ChangeComplexListRowAction.modifyComplexList(
                this,
                PROPERTY_FILTER_CONTAINER_LIST,
                filterContainers,
                filterContainer -> filterContainer.nodeKilled(nodeKillContext)).executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeKeyChanged(final IDEContext ideContext, final IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(ideContext, nodeKeyChangeContext);

        // Same pattern as nodeKilled, with each container reacting to the old key of the rekeyed
        // node.
        ChangeComplexListRowAction.modifyComplexList(
                this,
                PROPERTY_FILTER_CONTAINER_LIST,
                filterContainers,
                filterContainer -> filterContainer.nodeKeyChanged(nodeKeyChangeContext)).executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(final IDEContext ideContext, final @NotNull IDENode oldNode,
                            final PropertyChangeEvent propertyChangeEvent) {
        super.nodeChanged(ideContext, oldNode, propertyChangeEvent);

        // Unlike the kill and key-change handlers, each container whose modifier is not a no-op
        // gets its own action here.
        for (final FilterContainer filterContainer : filterContainers) {
            final ComplexProperty.ObjectModifier<FilterContainer> modifier =
                    filterContainer.nodeChanged(oldNode, propertyChangeEvent);

            if (!modifier.isNoOp()) {
                ideContext.getActionHandler().executeNowUndoAfterCurrentAction(
                        ideContext,
                        new ChangeComplexListRowAction<>(
                                this,
                                PROPERTY_FILTER_CONTAINER_LIST,
                                filterContainer,
                                modifier));
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Field nodes are added to the supported classes, matching the field-node kills and key
        // changes the containers react to.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class);
    }

    /**
     * Reports whether the connector actually changed; ConnectorOperation returns this from
     * doSetValue, so setting the same value counts as no change.
     */
    public boolean setConnector(final Connector newConnector) {
        if (this.connector == newConnector) {
            return false;
        }
        this.connector = newConnector;
        return true;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> pipelineEntryDescription) {
        super.fillInAdditionalProperties(pipelineEntryDescription);

        // The connector is stored by constant name and the containers as a list of their
        // persistent maps in list order, the shape restoreFromMap expects.
        pipelineEntryDescription.put(PROPERTY_CONNECTOR, Text.valueOf(connector.name()));
        pipelineEntryDescription.put(
                PROPERTY_FILTER_CONTAINER_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(filterContainers)
                        .map(FilterContainer::getPersistentRepresentation))));
    }

    @Override
    protected void doUpdateConfig(IDEContext ideContext) {
        // verify all filters, kill those that are no longer valid.
        boolean changed = false;
        final ColumnMetaData metaData = getInputMetaData();
        // The iterator's remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        final Iterator<FilterContainer> iter = filterContainers.iterator();
        while (iter.hasNext()) {
            final FilterContainer fc = iter.next();
            if (!metaData.containsColumn(fc.getColumnName())) {
                // Each dropped container is killed first so its value properties are released.
                fc.kill(ideContext);
                iter.remove();
                changed = true;
            }
        }
        // A single change event, with null as old value, covers all removals and is fired only if
        // something was removed.
        if (changed) {
            firePropertyChangeEvent(ideContext, PROPERTY_FILTER_CONTAINER_LIST, null, filterContainers);
        }
    }

    @Override
    protected void reinitializeTransformer(
            final IDEContext ideContext,
            final ImportHandler importHandler,
            final Map<String, Data> transformerDescription) {
        // restoreFromMap appends, so without this clear every container would appear twice.
        filterContainers.clear();
        restoreFromMap(importHandler, transformerDescription);

        // The change event is deferred through invokeLater instead of being fired inline.
        LNSwingUtilities.invokeLater(() ->
                firePropertyChangeEvent(ideContext, PROPERTY_FILTER_CONTAINER_LIST, null, filterContainers));
    }

    List<FilterContainer> getFilterContainers() {
        return filterContainers;
    }

    Connector getConnector() {
        return connector;
    }

    private void restoreFromMap(
            final ImportHandler importHandler,
            final Map<String, Data> pipelineEntryDescription) {
        // A description without the connector entry fails with a NullPointerException at
        // stringValue, as does a missing container list at the loop; the connector must be stored
        // under its constant name.
        connector = Connector.valueOf(
                ((Text) pipelineEntryDescription.get(PROPERTY_CONNECTOR)).stringValue());

        for (final ReadableDataMap<?, ?> filterContainerData :
                (ReadableDataList<ReadableDataMap<Text, Data>>)
                        pipelineEntryDescription.get(PROPERTY_FILTER_CONTAINER_LIST)) {
            filterContainers.add(
                    new FilterContainer(importHandler, this, (ReadableDataMap<Text, Data>) filterContainerData));
        }
    }

    /**
     * Gives the generic list operation the node's live container list under the list property
     * name.
     */
    private static class FilterContainerListOperation extends
            AbstractListPropertyChangeOperation<FilterDataRowsTransformerNode, FilterContainer> {

        @Override
        protected List<FilterContainer> getList(
                final IDEContext ideContext, final FilterDataRowsTransformerNode oldNode) {
            return oldNode.getFilterContainers();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_FILTER_CONTAINER_LIST;
        }
    }

    /**
     * Reads and writes the connector for the edit controller, leaving the change check to
     * setConnector.
     */
    private static class ConnectorOperation
            extends AbstractPropertyChangeOperation<FilterDataRowsTransformerNode, Connector> {

        @Override
        public String getPropertyName() {
            return PROPERTY_CONNECTOR;
        }

        @Override
        protected boolean doSetValue(
                final IDEContext ideContext,
                final FilterDataRowsTransformerNode oldNode,
                final Connector previousValue,
                final Connector newValue) {
            return oldNode.setConnector(newValue);
        }

        @Override
        public Connector getValue(final IDEContext ideContext, final FilterDataRowsTransformerNode oldNode) {
            return oldNode.getConnector();
        }
    }

}
