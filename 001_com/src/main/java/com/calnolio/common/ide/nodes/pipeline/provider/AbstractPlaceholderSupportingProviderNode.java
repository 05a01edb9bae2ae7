/*
 * A provider node base that adds placeholder support on top of the plain provider node. A subclass
 * supplies the text that contains placeholders. Validation then checks that text against the
 * node's input parameter list, after the task configuration checks. Each lifecycle hook runs the
 * parent's handling first and then forwards the event to the placeholder helper. The helper is
 * built from the import map on the import path, or fresh otherwise.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPlaceholderSupportingProviderNode
        extends AbstractProviderNode
        implements PlaceholderSupporter, InputParameterChangeListener {

    /**
     * Single helper per node, created in every constructor and shared by the hooks, validation and
     * property export.
     */
    private final PlaceholderSupport placeholderSupport;

    protected AbstractPlaceholderSupportingProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, @NotNull ColumnMetaData columnMetaData) {
        super(ideContext, configurationContainer, columnMetaData);

        // Created after the parent constructor, so the task configuration already exists when the
        // helper is built.
        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractPlaceholderSupportingProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, AbstractPipelineEntryNode.OutputType outputType) {
        super(ideContext, configurationContainer, outputType);

        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractPlaceholderSupportingProviderNode(ImportHandler importHandler, Map<String, Data> data) {
        super(importHandler, data);

        // Import path: the helper reads its state from the same data map the parent constructors
        // used.
        placeholderSupport = new PlaceholderSupport(importHandler, this, data);
    }

    @Override
    public PlaceholderSupport getPlaceholderSupport() {
        // Not final here, so subclasses may override which helper callers get, though the hooks
        // below still use the field directly.
        return placeholderSupport;
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(ideContext, nodeKillContext);

        // Runs after the task configuration has reacted to the removed node.
        placeholderSupport.nodeKilled(ideContext, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        // The helper updates its stored keys after the parent chain has done so.
        placeholderSupport.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode referencedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ideContext, referencedNode, evt);

        // The helper sees the change after the task configuration has processed it.
        placeholderSupport.nodeChanged(ideContext, referencedNode, evt);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Merges the placeholder helper's referenced node classes into those of the task
        // configuration.
        return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);

        // Placeholder entries are added after the task configuration entries in the same map.
        placeholderSupport.fillProperties(propertyMap);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // The input parameter list is resolved on each validation through the access manager's
        // node resolver, so renamed or removed parameters are reflected. Placeholders in the
        // subclass string are then checked against that list, and results append after the task
        // configuration checks.
        placeholderSupport.validate(validationResult, getPlaceholderContainingString(), getTaskParameterHandler(externalAccessManager.getNodeResolver()).getInputParameterList());
    }

    /**
     * In subclasses, return here the {@link String} that contains the placeholder {@link String}s.
     */
    protected abstract String getPlaceholderContainingString();
}
