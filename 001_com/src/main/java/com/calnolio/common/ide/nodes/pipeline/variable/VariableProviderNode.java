/*
 * A pipeline provider node whose fixed output columns come from VariableNodeConfiguration and
 * whose rows hold the values of selected field and table nodes. It owns a
 * VariableNodeConfiguration and passes validation, saving and reference upkeep (kill, key change,
 * node change) to it, after calling super in each override. createDataRowProvider gives that same
 * configuration to a new VariableDataRowProvider, which writes one row for each referenced node.
 */
package com.calnolio.common.ide.nodes.pipeline.variable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.pipeline.provider.AbstractProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.IDEDataRowProvider;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.InsertVariableProviderNodeConfigTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * {@link com.calnolio.common.ide.nodes.pipeline.provider.AbstractProviderNode} which enables the use of existing {@link IDEFieldNode}s and {@link IDETableNode}s
 * inside a pipeline flow.
 */
public final class VariableProviderNode extends AbstractProviderNode implements NodeConfigurationHolder<VariableNodeConfiguration> {

    /**
     * Created in both constructors with this node as its owner, so the actions and events it
     * builds target this node.
     */
    private final VariableNodeConfiguration configuration;

    public VariableProviderNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer)
    {
        super(context, newNodeConfigurationContainer, VariableNodeConfiguration.columnMetaData);
        this.configuration = new VariableNodeConfiguration(this);
    }

    /**
     * Import constructor: the configuration reads its reference list from the same data map the
     * base class reads.
     */
    public VariableProviderNode(ImportHandler context, Map<String, Data> dataMap)
    {
        super(context, dataMap);
        this.configuration = new VariableNodeConfiguration(this, context, dataMap);
    }

    /**
     * Registers the fixed output tab and the provider configuration tab. The reference list
     * operation is registered separately, by VariableNodeConfiguration's static initializer.
     */
    public static void initEditControllerProperties()
    {
        AbstractProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_VARIABLE_PROVIDER_NODE,
                FixedOutputTab.TAB_META_INFO,
                InsertVariableProviderNodeConfigTab.TAB_META_INFO);
    }

    @Override
    public VariableNodeConfiguration getNodeConfiguration() {
        return configuration;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_VARIABLE_PROVIDER_NODE;
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
        // A new provider is created for each call and shares the live configuration, so it uses
        // whatever references exist when the run starts.
        return new VariableDataRowProvider(configuration, processLogger);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        configuration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
        super.nodeKeyChanged(context, changeContext);
        // Rewrites references when a referenced field or table node changes its key.
        configuration.nodeKeyChanged(context, changeContext);;
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {
        super.nodeChanged(context, ideNode, propertyChangeEvent);
        // Forwarded so that the configuration fires the reference list event again when an
        // observed node changes.
        configuration.nodeChanged(context, ideNode, propertyChangeEvent);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds field and table nodes to the base set; these are the same two kinds listed in
        // referenceNodeClasses.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class, IDETableNode.class);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager manager) {
        super.doValidate(result, manager);
        // Adds an error through the configuration when no variable has been chosen.
        configuration.validate(result, manager.getNodeResolver());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        super.fillInAdditionalProperties(dataMap);
        // Saves only the reference list; unlike the transformer, this node has no mapping list to
        // write.
        configuration.fillPropertyMap(dataMap);
    }
}
