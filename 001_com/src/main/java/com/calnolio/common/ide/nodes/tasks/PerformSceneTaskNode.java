/*
 * Configures a perform-scene task in the IDE and, at run time, produces a PerformSceneTask bound
 * to this node. Nearly all state lives in one PerformSceneActionConfiguration. That configuration
 * is either created fresh, with its stage type preset to SPECIFIC, or rebuilt from an imported
 * property map. Property export, translation export and import, validation and teardown all
 * delegate to it, after the superclass step where one is called. The editor gets a static list of
 * three row builders and the tabs registered in initEditControllerProperties, and IDESceneNode is
 * added to the node classes the superclass already supports.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.PerformSceneActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.ui.actionrows.HistoryRowBuilder;
import com.calnolio.common.ide.sections.ui.actionrows.PerformSceneRowBuilder;
import com.calnolio.common.ide.sections.ui.actionrows.StageRowBuilder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class PerformSceneTaskNode extends AbstractTaskNode implements IDENodeListener, NodeConfigurationHolder<PerformSceneActionConfiguration>, RowBuilderConfigIDENode, TranslatableIDENode {
    /**
     * Sole holder of this node's settings; being final, it is assigned once in whichever
     * constructor runs, and every delegating method below depends on it being set.
     */
    private final PerformSceneActionConfiguration nodeConfiguration;
    /**
     * Only the SPECIFIC stage type is offered to the stage row builder, which matches the value
     * new nodes are given.
     */
    private static final List<SpecialActionTypes.StageType> stageTypes = Arrays.asList(SpecialActionTypes.StageType.SPECIFIC);
    /**
     * Static, so every instance returns the same builder objects; Arrays.asList yields a
     * fixed-size list, so callers of getRowBuilderList cannot add or remove builders.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(new StageRowBuilder(stageTypes, null), new HistoryRowBuilder(null),
            new PerformSceneRowBuilder());


    /**
     * Constructor for a node created in the editor, as opposed to one rebuilt from stored data.
     */
    public PerformSceneTaskNode(IDEContext ctx, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(ctx, newNodeConfigurationContainer);
        nodeConfiguration = new PerformSceneActionConfiguration(this);
        // New nodes start on SPECIFIC, the only stage type the shared stage row builder lists.
        nodeConfiguration.setStageType(SpecialActionTypes.StageType.SPECIFIC);
    }

    /**
     * Import constructor: the configuration is rebuilt from the same data map the superclass
     * reads, and unlike the other constructor no stage type is set afterwards.
     */
    public PerformSceneTaskNode(ImportHandler importHandler, Map<String, Data> dataMap) {
        super(importHandler, dataMap);
        nodeConfiguration = new PerformSceneActionConfiguration(this, importHandler, dataMap);
    }

    /**
     * Calls the superclass registration first, then binds the row-builder task tab and the
     * description tab to this node's meta-info id.
     */
    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_PERFORM_SCENE, BasicRowBuilderTaskConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public Task createTask(final IDEExecutionContext executionContext, final ProcessLogger nodeLogger, final ClassLoader classLoader) {
        // The task is built from the node logger and this node alone; the execution context and
        // class loader are not passed on.
        return new PerformSceneTask(nodeLogger, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_PERFORM_SCENE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Combines the superclass's accepted classes with IDESceneNode into one set.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDESceneNode.class);
    }

    @Override
    protected void fillInFurtherAdditionalProperties(final Map<String, Data> holder) {
        // Superclass properties go into the map first, then the configuration adds its own keys to
        // the same map.
        super.fillInFurtherAdditionalProperties(holder);
        nodeConfiguration.fillPropertyMap(holder);
    }

    @NotNull
    @Override
    public PerformSceneActionConfiguration getNodeConfiguration() {
        return nodeConfiguration;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public void fillTranslationExportObject(NodeResolver resolver, IDETranslationExportObject exportObject) {
        // Export is handed entirely to the configuration, with this node passed as the owner of
        // the exported texts.
        nodeConfiguration.fillTranslationExportObject(this, exportObject);
    }

    @Override
    public void updateTranslations(IDEContext ctx, IDETranslationImportObject importObject) {
        // Imported translations are applied by the configuration, again with this node as owner.
        nodeConfiguration.updateTranslations(this, importObject);
    }

    @Override
    protected void doKill(IDEContext ctx) {
        // The superclass is torn down before the configuration releases its own state.
        super.doKill(ctx);
        nodeConfiguration.kill(ctx);
    }

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager manager) {
        // Runs the configuration's checks, giving it the node resolver taken from the access
        // manager.
        nodeConfiguration.validate(result, manager.getNodeResolver());
    }
}
