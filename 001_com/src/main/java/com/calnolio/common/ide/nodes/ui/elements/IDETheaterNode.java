/*
 * Models a theater in the IDE node tree that must hold exactly one stage node somewhere below it.
 * getStageNodeIterator walks the subtree and yields the stage nodes it finds. It passes through
 * intermediate nodes but does not descend into nested theaters or stages. That one iterator drives
 * the new-node validator, which refuses a second stage, and getChildrenStageNode, which answers
 * only when exactly one stage exists. It also drives doValidate, which reports none or too many.
 * finalizeCreation queues creation of a default stage child plus a title change, and
 * structureChanged reschedules validation so the stage-count errors follow edits to the tree.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TheaterNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.ContainerLayoutRowBuilder;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.TheaterBuilder;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node representing a theater that holds exactly one stage node.
 */
public class IDETheaterNode extends AbstractLayoutableIDENode<TheaterNodeLayoutConfiguration,
                                                              SwingContainerConfiguration.ContainerLookAndFeelType,
                                                              AbstractLayoutableIDENode>
                                                   implements IDETheater<TheaterNodeLayoutConfiguration>
{
    /**
     * Layout row offering only the vertical and horizontal container layouts; it is placed first
     * in rowBuilders.
     */
    private static final RowBuilder layoutRowBuilder = new ContainerLayoutRowBuilder(
            SwingContainerConfiguration.ContainerLayoutType.VERTICAL,
            SwingContainerConfiguration.ContainerLayoutType.HORIZONTAL);
    /**
     * Ordered row list shared by every theater node and returned as is by getRowBuilderList; the
     * unmodifiable wrapper throws on any attempt to change it.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(layoutRowBuilder,
                RowKey.NODE_TO_FILL, RowKey.ALIGNMENT, RowKey.SIZE, RowKey.TITLE, RowKey.CAPTION, RowKey.COMPONENT_VISIBILITY,
                RowKey.COMPONENT_USABILITY));

    /**
     * Constructor used to create a new node.
     *
     * @param ctxt             ide context
     * @param configContainer  container that holds the configuration for this node
     */
    public IDETheaterNode(IDEContext ctxt, NewNodeConfigurationContainer configContainer) {
        // The constructor reference lets the superclass create a fresh
        // TheaterNodeLayoutConfiguration for the new node.
        super(ctxt, configContainer, TheaterNodeLayoutConfiguration::new);
    }

    /**
     * Constructor used to import a node.
     *
     * @param importHandler  handler to control access to properties of the imported node
     * @param properties     properties of this node
     */
    public IDETheaterNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, TheaterNodeLayoutConfiguration::new);
    }

    /**
     * Initializes property change operations and properties of {@link IDENodeEditController} that are
     * used for {@link IDETheaterNode}s.
     */
    public static void initEditControllerProperties() {
        // Superclass registration runs first, then the general layout tab and description tab are
        // bound to the theater node ID.
        AbstractLayoutableIDENode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_THEATRE_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    @NotNull
    public List<SwingContainerConfiguration.ContainerLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // STANDARD is the only look and feel offered, whatever the resolver.
        return Collections.singletonList(SwingContainerConfiguration.ContainerLookAndFeelType.STANDARD);
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_THEATRE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.THEATER;
    }

    @Override
    @NotNull
    public DashboardBuilder<? super TheaterNodeLayoutConfiguration> getDashboardBuilder() {
        return new TheaterBuilder();
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds AbstractLayoutableIDENode to the classes the superclass already supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(),
               AbstractLayoutableIDENode.class);
    }

    @Override
    public IDENodeMetaInfo.NewNodeValidator getNewNodeValidator() {
        // Any node type other than a stage passes; a stage passes only while no stage is found
        // below this theater. Example: with one stage present the count is 1, so a second stage is
        // rejected. Counting walks the whole filtered traversal.
        return metaInfo -> (!metaInfo.getNodeID().equals(IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE) ||
                    (IteratorUtil.getIterationCount(getStageNodeIterator()) == 0));
    }

    @Override
    public void finalizeCreation(IDEContext ctxt) {
        super.finalizeCreation(ctxt);
        // Configuration for the default stage child: its name is the German UI text translated
        // with the data format context and converted to an Identifier, with stage meta info and
        // this node as parent.
        NewNodeConfigurationContainer configurationContainer = new NewNodeConfigurationContainer(
                Identifier.TYPE.convert(UIText.DE("B\u00fchne").translate(BaseLocaleManager.getDataFormatContext())),
                IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE), this);
        // Both follow-up actions go through executeAfterUndoBeforeCurrentAction in this order: the
        // stage is created first, then the title type is changed.
        ctxt.getActionHandler().executeAfterUndoBeforeCurrentAction(ctxt,
                new CreateNodeAction(this.createDashboardDataKey(),
                        IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE),
                        configurationContainer, false, false));
        // Sets keyTitleType to NO_TEXT, so a new theater starts without a title text.
        ctxt.getActionHandler().executeAfterUndoBeforeCurrentAction(ctxt,
                new PropertyChangeAction(ctxt, this, "keyTitleType", TextType.NO_TEXT));
    }

    @Override
    @Nullable
    public IDEStageNode getChildrenStageNode(NodeResolver nodeResolver) {
        // Only the first two iterator elements are read; the cast assumes every node with the
        // stage ID is an IDEStageNode.
        Iterator<IDENode> iterator = getStageNodeIterator();
        IDEStageNode stageNode = null;

        if (iterator.hasNext()) {
            stageNode = (IDEStageNode)iterator.next();
        }
        // A second stage clears the result, so null means either no stage or more than one;
        // exactly one stage is the only case that returns a node.
        if (iterator.hasNext()) {
            stageNode = null;
        }
        return stageNode;
    }

    @Override
    public StageDashboardElement<? extends DashboardElementConfiguration> getStageElement(DashboardPanel.DashboardPanelConfig config) {
        // The config must be a BasicDashboardPanelConfig or the cast throws; the result is null
        // unless exactly one stage exists.
        return getChildrenStageNode(((BasicDashboardPanelConfig)config).getNodeResolver());
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager) {
        super.doValidate(result, accessManager);
        // Reads at most two stages: none gives the create-a-stage error, a second one gives the
        // only-one-stage error, and exactly one passes.
        Iterator<IDENode> iterator = getStageNodeIterator();
        if (!iterator.hasNext()) {
            result.error(UIText.DE("Bitte legen Sie eine B\u00fchne unterhalb dieses Theaters an!"));
        }
        else {
            iterator.next();
            if (iterator.hasNext()) {
                result.error(UIText.DE("Es darf nur eine B\u00fchne unterhalb dieses Theaters angelegt werden!"));
            }
        }
    }

    @Override
    protected void structureChanged(@Nullable IDEContext context, StructureChangeContext structureChangeContext) {
        super.structureChanged(context, structureChangeContext);
        // Without a context nothing is scheduled; otherwise validation reruns so stage errors
        // appear or vanish after children are added or removed.
        if (context != null) {
            context.getNodeManager().scheduleValidation(this);
        }
    }

    private Iterator<IDENode> getStageNodeIterator() {
        // Tree view rooted at this theater, used only to drive the traversal below.
        Tree<IDENode> tree = new Tree<IDENode>() {

            @Override
            public IDENode getRoot() {
                return IDETheaterNode.this;
            }

            @Override
            public Iterator<? extends IDENode> getChildren(IDENode node) {
                // Children are expanded for the root and for nodes that are neither theaters nor
                // stages. A nested theater or a stage is visited but not expanded, so a stage
                // inside a nested theater, or below another stage, is not counted. Example:
                // theater, container, stage yields that stage, and its children are skipped.
                if (node.equals(getRoot()) ||
                        (!node.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_THEATRE_NODE) &&
                                !node.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE))) {
                    return node.getChildrenIterator();
                }
                else {
                    //we do not search subelements of subelements
                    return IteratorUtil.getEmptyIterator();
                }
            }
        };

        // Keeps only nodes with the stage ID from the traversal; the root has the theater ID and
        // is never yielded. Each call builds a new iterator.
        return new IteratorUtil.FilterIterator<IDENode>(IteratorUtil.getTreeIterator(tree)) {
            @Override
            public boolean accept(IDENode node) {
                return node.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE);
            }
        };
    }
}
