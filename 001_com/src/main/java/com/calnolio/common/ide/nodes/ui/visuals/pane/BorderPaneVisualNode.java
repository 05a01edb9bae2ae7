/*
 * Border-pane node with five optional child slots (center, top, bottom, left and right), each held
 * in its own NodeReference and stored under its own property key. Every slot is handled the same
 * way in import, persistence, edit-controller registration, kill handling, key-change handling and
 * visual creation, so adding or renaming a slot means changing each of these places.
 * doCreateVisual turns the node into a BorderPane whose regions are filled from the referenced
 * nodes, and getSemanticChildren reports the five slots as children. The editor rows come from the
 * shared static rowBuilders list.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.BorderPaneChildrenRowBuilder;
import com.calnolio.common.ide.sections.visuals.DisabledConfigurationRowBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.pane.BorderPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class BorderPaneVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> implements ContainerVisualNode {

    /**
     * Each slot key is used both in the persisted data map and as the property name for change
     * operations and actions.
     */
    public static final String PROPERTY_CENTER = "borderPaneChildrenPropertyCenter";
    public static final String PROPERTY_TOP = "borderPaneChildrenPropertyTop";
    public static final String PROPERTY_BOTTOM = "borderPaneChildrenPropertyBottom";
    public static final String PROPERTY_LEFT = "borderPaneChildrenPropertyLeft";
    public static final String PROPERTY_RIGHT = "borderPaneChildrenPropertyRight";

    /**
     * One shared, fixed-size list built by Arrays.asList, returned by getRowBuilderList for every
     * instance; the tag row uses the same element type that getElementTypeIdentifier reports.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            // Tab: default Tab
            new BorderPaneChildrenRowBuilder(),
            new DisabledConfigurationRowBuilder(),
            createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_BORDER_PANE),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("SubStyleSheet:"), NodeClassType.STYLE_SHEET, PROPERTY_SUB_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL)),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    /**
     * Every reference is owned by this node. A newly created pane keeps all five empty, and the
     * import constructor fills them after super returns.
     */
    private NodeReference<AbstractStylableVisualNode> centerReference = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> topReference = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> bottomReference = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> leftReference = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> rightReference = new NodeReference<>(this);

    public BorderPaneVisualNode(IDEContext parentContext, NewNodeConfigurationContainer configurationContainer) {
        super(parentContext, configurationContainer, DefaultLayoutConfiguration::new);
    }

    public BorderPaneVisualNode(ImportHandler importHandler, Map<String, Data> group) {
        // The cast fixes the constructor reference to the LayoutConfigurationImporter target type.
        super(importHandler, group, (AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);

        // Field initialisers have already run here, so the references exist; each reads its stored
        // UUID from the slot's key.
        centerReference.initByUUID(importHandler, group, PROPERTY_CENTER, this);
        topReference.initByUUID(importHandler, group, PROPERTY_TOP, this);
        bottomReference.initByUUID(importHandler, group, PROPERTY_BOTTOM, this);
        leftReference.initByUUID(importHandler, group, PROPERTY_LEFT, this);
        rightReference.initByUUID(importHandler, group, PROPERTY_RIGHT, this);
    }

    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();
        // Maps each slot key to its reference field, so a property change on that key reaches the
        // right slot. The first lambda declares its parameter type; the others cast it.
        IDENodeEditController.registerPropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_CENTER, (BorderPaneVisualNode n) -> n.centerReference),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_TOP, n -> ((BorderPaneVisualNode) n).topReference),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_BOTTOM, n -> ((BorderPaneVisualNode) n).bottomReference),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_LEFT, n -> ((BorderPaneVisualNode) n).leftReference),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_RIGHT, n -> ((BorderPaneVisualNode) n).rightReference)
        );
        // The border pane's node id gets the default row tab and the description tab.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_BORDER_PANE_VISUAL_NODE, DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        // Same id as the one used for the tab registration above.
        return IDENodeMetaInfo.NODE_ID_BORDER_PANE_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @NotNull
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(super.getSupportedNodeClasses(), CONTAINER_SUPPORTED_NODE_CLASS_SET);
    }

    @Override
    public void nodeKilled(IDEContext contextOfNode, IDENodeKillContext killContext) {
        super.nodeKilled(contextOfNode, killContext);

        // The slots are checked independently without early exit, so a killed node referenced in
        // several slots is cleared from each of them by setting the property to null within the
        // current action.
        if (centerReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(contextOfNode, this, PROPERTY_CENTER, null);
        }
        if (topReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(contextOfNode, this, PROPERTY_TOP, null);
        }

        if (bottomReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(contextOfNode, this, PROPERTY_BOTTOM, null);
        }

        if (leftReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(contextOfNode, this, PROPERTY_LEFT, null);
        }

        if (rightReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(contextOfNode, this, PROPERTY_RIGHT, null);
        }

    }

    @Override
    public void nodeKeyChanged(IDEContext contextOfNode, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(contextOfNode, keyChangeContext);

        // Each slot still pointing to the old key gets its own NodeKeyUpdateAction, run
        // immediately through the action handler; slots pointing elsewhere are left alone.
        if (centerReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new NodeKeyUpdateAction(this, PROPERTY_CENTER, keyChangeContext));
        }
        if (topReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new NodeKeyUpdateAction(this, PROPERTY_TOP, keyChangeContext));
        }

        if (bottomReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new NodeKeyUpdateAction(this, PROPERTY_BOTTOM, keyChangeContext));
        }

        if (leftReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new NodeKeyUpdateAction(this, PROPERTY_LEFT, keyChangeContext));
        }

        if (rightReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new NodeKeyUpdateAction(this, PROPERTY_RIGHT, keyChangeContext));
        }
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext defaultCreationContext) {
        // The visual is identified by this node's dashboard data key.
        BorderPane borderPane = new BorderPane(getDashboardDataKeyAsIdentifier());

        // Each region receives whatever the inherited createVisualOrNull builds from its slot's
        // reference with the same dashboard context and resolver.
        borderPane.propCenter().set(createVisualOrNull(centerReference, dashboardContext, nodeResolver));
        borderPane.propTop().set(createVisualOrNull(topReference, dashboardContext, nodeResolver));
        borderPane.propBottom().set(createVisualOrNull(bottomReference, dashboardContext, nodeResolver));
        borderPane.propLeft().set(createVisualOrNull(leftReference, dashboardContext, nodeResolver));
        borderPane.propRight().set(createVisualOrNull(rightReference, dashboardContext, nodeResolver));

        return new ActivatableVisual(borderPane);
    }

    @Override
    public List<VisualIDENode> getSemanticChildren(NodeResolver nodeResolver) {
        // The list always has five entries, in the order top, center, left, right, bottom, which
        // differs from the order of the property constants; each entry is whatever getNode
        // resolves for that slot.
        return Arrays.asList(topReference, centerReference, leftReference, rightReference, bottomReference)
                .stream().map(x -> x.getNode(nodeResolver)).collect(Collectors.toList());
    }

    @NotNull
    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_BORDER_PANE;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        super.fillInAdditionalProperties(dataMap);

        // Writes each slot under the key that the import constructor reads with initByUUID.
        centerReference.fillPropertiesMap(PROPERTY_CENTER, dataMap);
        topReference.fillPropertiesMap(PROPERTY_TOP, dataMap);
        bottomReference.fillPropertiesMap(PROPERTY_BOTTOM, dataMap);
        leftReference.fillPropertiesMap(PROPERTY_LEFT, dataMap);
        rightReference.fillPropertiesMap(PROPERTY_RIGHT, dataMap);
    }
}
