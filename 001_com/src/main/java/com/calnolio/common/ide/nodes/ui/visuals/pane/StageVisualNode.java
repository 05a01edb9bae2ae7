/*
 * IDE node for a stage container that holds one reference to a scene node and offers that scene as
 * the stage's initial element. The reference is restored by UUID on import and written back in
 * fillInAdditionalProperties. A registered reference change operation edits it. nodeKilled and
 * nodeKeyChanged clear or update it when the referenced scene is removed or gets a new key.
 * doValidate reports an error while no scene is set, and doCreateVisual builds a Stage identified
 * by the node's dashboard data key.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.StageLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.DisabledConfigurationRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.theater.Stage;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE node needed for stage dashboard elements
 */
public class StageVisualNode extends AbstractStylableVisualNode<StageLayoutConfiguration, DefaultCreationContext>
                             implements StageDashboardElement<StageLayoutConfiguration> {

    /**
     * Key under which the scene reference is stored, imported and edited.
     */
    public static final String PROPERTY_SCENE = "stagePropertyScene";

    /**
     * The scene row is mandatory and the style sheet row optional; the disabled configuration row
     * and the tag row sit between them, and the list is shared by all instances.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Szene:"), NodeClassType.SCENE,
                PROPERTY_SCENE, NodeReferencePanel.NodeReferencePanelMode.MANDATORY)),
        new DisabledConfigurationRowBuilder(),
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_STAGE),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
                NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    /**
     * The reference is created with this node as its owner and starts unset, so a freshly created
     * stage fails validation until a scene is chosen.
     */
    private NodeReference<SceneVisualNode> scene = new NodeReference<>(this);

    public StageVisualNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer, StageLayoutConfiguration::new);
    }

    public StageVisualNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, StageLayoutConfiguration::new);
        // On import the reference is rebuilt from the value stored under PROPERTY_SCENE, after the
        // superclass has read its own properties.
        scene.initByUUID(importHandler, properties, PROPERTY_SCENE, this);
    }

    /**
     * Initializes the properties that are used for the editing of this node
     */
    @SuppressWarnings("unchecked")
    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();

        // The field is private, so the operation reaches the reference through this lambda instead
        // of through a getter.
        IDENodeEditController.registerPropertyChangeOperation(
            AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_SCENE, (StageVisualNode node) -> node.scene));

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.STAGE_VISUAL;
    }

    @Override
    @NotNull
    public NodeClassSet getSupportedNodeClasses() {
        // Adds SceneVisualNode to the classes the superclass already supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(), SceneVisualNode.class);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        super.nodeKilled(ideContext, killContext);

        // Acts only when the killed node is the referenced scene; PROPERTY_SCENE is then set to
        // null through a property change action tied to the current action.
        if (scene.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_SCENE, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        // Acts only when the old key matches the referenced scene; a NodeKeyUpdateAction for
        // PROPERTY_SCENE is handed to the action handler.
        if (scene.pointsToNode(keyChangeContext.getOldNodeKey())) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                    new NodeKeyUpdateAction(this, PROPERTY_SCENE, keyChangeContext));
        }
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Nullable
    @Override
    public DashboardElement<? extends SceneConfiguration> getInitialSceneElement(DashboardContext dashboardContext) {
        // The cast assumes the target panel's configuration is a BasicDashboardPanelConfig, and
        // any other type throws ClassCastException. The result is whatever the reference resolves
        // to, which may be null.
        final NodeResolver nodeResolver = ((BasicDashboardPanelConfig) dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver();
        return scene.getNode(nodeResolver);
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_STAGE;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The stage gets only its identifier here; no scene is attached to it in this method.
        final Stage result = new Stage(getDashboardDataKeyAsIdentifier());

        return new ActivatableVisual(result);
    }

    @Override
    protected void doKill(IDEContext context) {

    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // The reference writes itself into the map under PROPERTY_SCENE, which the import
        // constructor reads back.
        scene.fillPropertiesMap(PROPERTY_SCENE, properties);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);

        // An unset scene is an error, not a warning, in line with the mandatory scene row.
        if (!scene.isSet()) {
            result.error(UIText.DE("Bitte wählen Sie eine Szene!"));
        }
    }

}
