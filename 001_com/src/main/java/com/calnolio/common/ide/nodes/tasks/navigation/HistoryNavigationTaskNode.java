/*
 * Shared base for the back and next history task nodes. It owns a stage configuration delegate,
 * exposes it as the node configuration and to the editor row, and hands a HistoryNavigationTask to
 * the runtime. Persistence, validation and the node lifecycle events each run the inherited
 * behaviour first and then forward to the delegate, so the configured stage is saved, checked and
 * notified along with the node. Subclasses supply only the node ID and the HistoryDirection
 * returned by getDirection.
 */
package com.calnolio.common.ide.nodes.tasks.navigation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.HistoryDirection;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainerDelegate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.ui.actionrows.StageRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Task-Knoten, der in der History einer Stage zurück oder vorwärts navigiert.
 */
abstract class HistoryNavigationTaskNode extends AbstractTaskNode
        implements NodeConfigurationHolder<StageDataContainer<?>>, RowBuilderConfigIDENode {
    /**
     * Holds the target stage, and is assigned in both constructors only after super(...) returns.
     */
    private final StageDataContainerDelegate stageDelegate;
    /**
     * A single row builder list is shared by every instance of both subclasses. It offers only the
     * SPECIFIC stage type, which is the type new nodes are set to.
     */
    private static List<RowBuilder> rowBuilders = Collections.singletonList(
            new StageRowBuilder(Collections.singletonList(SpecialActionTypes.StageType.SPECIFIC), null)
    );

    static {
        // Runs when the class is first initialised, so the stage container's property change
        // operations are registered before any history node is constructed.
        StageDataContainer.registerPropertyChangeOperations();
    }

    protected HistoryNavigationTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
        super(context, newNodeConfiguration);
        this.stageDelegate = new StageDataContainerDelegate(this);
        // New nodes start on a specific stage, whereas imported nodes take their stage settings
        // from the property map instead.
        this.stageDelegate.setStageType(SpecialActionTypes.StageType.SPECIFIC);
    }

    protected HistoryNavigationTaskNode(ImportHandler importHandler, Map<String, Data> importProperties) {
        super(importHandler, importProperties);
        this.stageDelegate = new StageDataContainerDelegate(this);
        this.stageDelegate.initializeFromPropertyMap(importHandler, this, importProperties);
    }

    @Override
    public StageDataContainer<?> getNodeConfiguration() {
        return this.stageDelegate;
    }

    @Override
    public @NotNull Task createTask(IDEExecutionContext ideExecutionContext, ProcessLogger processLogger, ClassLoader projectClassLoader) {
        // The task keeps a reference to this node, so edits made after the task is created are
        // still seen when it executes.
        return new HistoryNavigationTask(processLogger, this);
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Merges the base class's supported node classes with those required by the stage
        // container.
        return NodeClassSet.of(super.getSupportedNodeClasses(), StageDataContainer.SUPPORTED_NODE_CLASSES);
    }

    /**
     * Each subclass calls this with its own node ID, so both node types get the same basic,
     * advanced and description tabs.
     */
    protected static void registerTabMetaInfos(NodeID nodeID) {
        IDENodeEditController.registerTabMetaInfos(nodeID,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    /**
     * HistoryNavigationTask reads this at execution time, and each subclass returns a fixed
     * constant.
     */
    protected abstract HistoryDirection getDirection();

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doFurtherValidation(result, externalAccessManager);
        // Stage checks are added to the same result after the base checks, using the node resolver
        // from the external access manager.
        this.stageDelegate.validate(result, externalAccessManager.getNodeResolver());
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> exportProperties) {
        super.fillInFurtherAdditionalProperties(exportProperties);
        this.stageDelegate.fillPropertyMap(exportProperties);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // Each lifecycle event reaches the delegate after the base handling, so the stage
        // configuration sees every kill, key change and node change that the node itself receives.
        this.stageDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        this.stageDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        super.nodeChanged(context, changedNode, event);
        this.stageDelegate.nodeChanged(context, changedNode, event);
    }
}
