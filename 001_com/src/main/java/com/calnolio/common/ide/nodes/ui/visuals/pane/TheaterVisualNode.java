/*
 * Defines an IDE node that holds five node references, a stage plus top, bottom, left and right
 * components, and turns them into a Theater visual. The import constructor resolves each reference
 * by UUID from its property key, fillInAdditionalProperties writes it back under the same key, and
 * the static edit-controller registration maps each key to its field so property-change actions
 * can set it. When a referenced node is killed or its key changes, nodeKilled clears the matching
 * reference and nodeKeyChanged runs a key update, with one independent check per reference.
 * doCreateVisual builds the stage first, and the four side slots are filled only when that yields
 * a Stage.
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
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.TheaterLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.DisabledConfigurationRowBuilder;
import com.calnolio.common.ide.sections.visuals.TheaterComponentsRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.theater.Stage;
import ln.ui_visual.theater.Theater;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TheaterVisualNode extends AbstractStylableVisualNode<TheaterLayoutConfiguration, DefaultCreationContext> implements IDETheater<TheaterLayoutConfiguration> {
    /**
     * These keys are used three ways: as map keys when importing and exporting, and as identifiers
     * for the registered property-change operations. Changing a value means properties saved under
     * the old key are no longer read by initByUUID.
     */
    public static final String PROPERTY_STAGE = "theaterPropertyStage";
    public static final String PROPERTY_TOP = "theaterPropertyTop";
    public static final String PROPERTY_BOTTOM = "theaterPropertyBottom";
    public static final String PROPERTY_LEFT = "theaterPropertyLeft";
    public static final String PROPERTY_RIGHT = "theaterPropertyRight";

    /**
     * Each reference gets this node as its owner. The stage slot is typed to StageVisualNode,
     * while the four side slots accept any AbstractStylableVisualNode.
     */
    private NodeReference<StageVisualNode> propertyStage = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> propertyTop = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> propertyBottom = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> propertyLeft = new NodeReference<>(this);
    private NodeReference<AbstractStylableVisualNode> propertyRight = new NodeReference<>(this);

    /**
     * The list is static, so one list serves every instance, and getRowBuilderList returns it
     * directly. Arrays.asList makes it fixed-size, so rows cannot be added or removed through it.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new TheaterComponentsRowBuilder(),
            new DisabledConfigurationRowBuilder(),
            createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_THEATER),

            new NodeReferenceRowBuilder(
                    new NodeReferenceRowBuilder.Builder(UIText.DE("SubStyleSheet:"),
                            NodeClassType.STYLE_SHEET, PROPERTY_SUB_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL)),

            new NodeReferenceRowBuilder(
                    new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
                            NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))

    );

    /**
     * Creates a fresh node. The layout configuration factory receives the node under construction
     * and casts it to TheaterVisualNode.
     */
    public TheaterVisualNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer, node -> new TheaterLayoutConfiguration((TheaterVisualNode) node));
    }

    /**
     * The super call restores inherited state and builds the layout configuration from the
     * imported properties. Only after that is each reference resolved through the import handler
     * from its own property key.
     */
    public TheaterVisualNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, (node, importer, props) -> new TheaterLayoutConfiguration((TheaterVisualNode)node, importer, props));
        this.propertyStage.initByUUID(importHandler, properties, PROPERTY_STAGE, this);
        this.propertyTop.initByUUID(importHandler, properties, PROPERTY_TOP, this);
        this.propertyBottom.initByUUID(importHandler, properties, PROPERTY_BOTTOM, this);
        this.propertyLeft.initByUUID(importHandler, properties, PROPERTY_LEFT, this);
        this.propertyRight.initByUUID(importHandler, properties, PROPERTY_RIGHT, this);
    }

    /**
     * The parent registration runs first. Then one property-change operation is registered per
     * reference key, each reaching its field through a cast to TheaterVisualNode. Last come the
     * tabs shown for this node ID.
     */
    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_STAGE, node -> ((TheaterVisualNode) node).propertyStage),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_TOP, node -> ((TheaterVisualNode) node).propertyTop),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_BOTTOM, node -> ((TheaterVisualNode) node).propertyBottom),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_LEFT, node -> ((TheaterVisualNode) node).propertyLeft),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_RIGHT, node -> ((TheaterVisualNode) node).propertyRight)
        );
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE, DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.THEATER_VISUAL;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds AbstractStylableVisualNode to the classes the parent supports, which matches the
        // element type of the four side references.
        return NodeClassSet.of(super.getSupportedNodeClasses(), AbstractStylableVisualNode.class);
    }

    /**
     * Each slot is checked on its own. If the killed node sits in several slots, for example both
     * top and left, every one of them is set to null. Each clear goes through PropertyChangeAction
     * with the current action rather than being written straight to the field.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        if (propertyStage.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_STAGE, null);
        }
        if (propertyTop.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TOP, null);
        }
        if (propertyBottom.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_BOTTOM, null);
        }
        if (propertyLeft.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_LEFT, null);
        }
        if (propertyRight.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_RIGHT, null);
        }
    }

    /**
     * Every slot that still points at the old key gets its own NodeKeyUpdateAction. That action
     * runs immediately through the action handler's executeNowUndoAfterCurrentAction, so two
     * matching slots produce two actions.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        if (propertyStage.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this, PROPERTY_STAGE, keyChangeContext));
        }
        if (propertyTop.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this, PROPERTY_TOP, keyChangeContext));
        }
        if (propertyBottom.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this, PROPERTY_BOTTOM, keyChangeContext));
        }
        if (propertyLeft.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this, PROPERTY_LEFT, keyChangeContext));
        }
        if (propertyRight.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this, PROPERTY_RIGHT, keyChangeContext));
        }
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    /**
     * Always returns null, so the theater reports no parent element.
     */
    @Nullable
    @Override
    public DashboardElement getParentElement() {
        return null;
    }

    /**
     * The config must be a BasicDashboardPanelConfig, or the cast throws ClassCastException.
     * Children come out in the order stage, top, left, right, bottom, which differs from the field
     * order. Slots that resolve to null are dropped. For example, with only the stage and the
     * right slot set, the iterator yields two elements; with nothing set, it is empty. The
     * iterator runs over a list collected at call time, so later reference changes do not show in
     * it.
     */
    @NotNull
    @Override
    public Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig config) {
        NodeResolver nodeResolver = ((BasicDashboardPanelConfig)config).getNodeResolver();

        // A raw array is created because Java cannot create arrays of a parameterized type.
        NodeReference<? extends DashboardElement>[] children = new NodeReference[] {
                propertyStage, propertyTop, propertyLeft, propertyRight, propertyBottom,
        };

        return Arrays.asList(children)
                .stream()
                .map(child -> child.getNode(nodeResolver))
                .filter(Objects::nonNull)
                .collect(Collectors.toList())
                .iterator();
    }

    /**
     * Returns whatever the stage reference resolves to, which may be null when the stage is unset
     * or cannot be resolved.
     */
    @Override
    public StageVisualNode getChildrenStageNode(NodeResolver nodeResolver) {
        return propertyStage.getNode(nodeResolver);
    }

    /**
     * Has the same BasicDashboardPanelConfig cast requirement as getDashboardChildrenIterator. It
     * delegates to getChildrenStageNode with that config's resolver.
     */
    @Override
    public StageDashboardElement<? extends DashboardElementConfiguration> getStageElement(DashboardPanel.DashboardPanelConfig config) {
        return getChildrenStageNode(((BasicDashboardPanelConfig) config).getNodeResolver());
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_THEATER;
    }

    @Override
    @NotNull
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The theater's identifier comes from this node's dashboard data key.
        Theater theater = new Theater(DashboardDataKey.toIdentifier(this.createDashboardDataKey()));
        // If the stage visual is null or not a Stage, the whole block is skipped. The theater is
        // then returned with no stage and no side components, even when the side references are
        // set.
        Visual baseVisual = createVisualOrNull(propertyStage, dashboardContext, nodeResolver);

        if (baseVisual instanceof Stage) {
            Stage stage = (Stage) baseVisual;
            theater.propStage().set(stage);
            // One StageBarCreationContext, built around the new stage, is shared by all four
            // sides. Any StageBarVisualNode in a side slot is therefore created against this
            // stage.
            StageBarCreationContext stageBarCreationContext = new StageBarCreationContext(stage);

            // Each side repeats the same choice. If top resolves to a StageBarVisualNode, its
            // visual is created with the stage-bar context. Any other node, and an unset or
            // unresolvable slot (where instanceof is false for null), goes through
            // createVisualOrNull with no stage context.
            AbstractStylableVisualNode topNode = propertyTop.getNode(nodeResolver);
            if (topNode instanceof StageBarVisualNode) {
                theater.propTop().set(topNode.createVisual(dashboardContext, nodeResolver, stageBarCreationContext));
            } else {
                theater.propTop().set(createVisualOrNull(propertyTop, dashboardContext, nodeResolver));
            }

            AbstractStylableVisualNode bottomNode = propertyBottom.getNode(nodeResolver);
            if (bottomNode instanceof StageBarVisualNode) {
                theater.propBottom().set(bottomNode.createVisual(dashboardContext, nodeResolver, stageBarCreationContext));
            } else {
                theater.propBottom().set(createVisualOrNull(propertyBottom, dashboardContext, nodeResolver));
            }

            AbstractStylableVisualNode leftNode = propertyLeft.getNode(nodeResolver);
            if (leftNode instanceof StageBarVisualNode) {
                theater.propLeft().set(leftNode.createVisual(dashboardContext, nodeResolver, stageBarCreationContext));
            } else {
                theater.propLeft().set(createVisualOrNull(propertyLeft, dashboardContext, nodeResolver));
            }

            AbstractStylableVisualNode rightNode = propertyRight.getNode(nodeResolver);
            if (rightNode instanceof StageBarVisualNode) {
                theater.propRight().set(rightNode.createVisual(dashboardContext, nodeResolver, stageBarCreationContext));
            } else {
                theater.propRight().set(createVisualOrNull(propertyRight, dashboardContext, nodeResolver));
            }
        }

        return new ActivatableVisual(theater);
    }

    /**
     * Empty. The references to other nodes are handled in nodeKilled and nodeKeyChanged, not here.
     */
    @Override
    protected void doKill(IDEContext context) {

    }

    /**
     * The inherited properties are written first. Each reference is then stored under the same key
     * the import constructor reads, so an export followed by an import restores all five slots.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        propertyStage.fillPropertiesMap(PROPERTY_STAGE, properties);
        propertyTop.fillPropertiesMap(PROPERTY_TOP, properties);
        propertyBottom.fillPropertiesMap(PROPERTY_BOTTOM, properties);
        propertyLeft.fillPropertiesMap(PROPERTY_LEFT, properties);
        propertyRight.fillPropertiesMap(PROPERTY_RIGHT, properties);
    }

    /**
     * Only the stage is mandatory, and only isSet is checked, not whether the stage resolves. The
     * side slots may stay empty without an error.
     */
    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);
        if (!propertyStage.isSet()) {
            result.error(UIText.DE("Bitte wählen Sie eine Bühne!"));
        }
    }
}
