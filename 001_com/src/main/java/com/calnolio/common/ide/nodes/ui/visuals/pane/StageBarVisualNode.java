/*
 * Keeps four Bool switches for a stage bar and turns them into a live StageBar visual. A node
 * created in the IDE starts with the field defaults. The import constructor reads the switches
 * from a property map, the registered property change operations edit them by their PROPERTY_
 * keys, and fillInAdditionalProperties writes them back under the same keys. doCreateVisual copies
 * the switches into a StageBarConfiguration and builds either a vertical or a horizontal bar. It
 * then wires the bar's edit, abort and commit actions to the controller of the stage passed in the
 * creation context.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.util.PropertyData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.theater.stagebar.StageBar;
import ln.ui_visual.theater.stagebar.StageBarConfiguration;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * IDE node for stage bars that display history buttons along with a stage title
 * and edit function buttons for the corresponding stage.
 */
public class StageBarVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, StageBarCreationContext> {

    /**
     * Each key is used by the rows, the change operations, the import constructor and
     * fillInAdditionalProperties alike, so renaming one means stored nodes no longer find their
     * value under it.
     */
    public static final String PROPERTY_VERTICAL = "stageBarPropertyIsVertical";
    public static final String PROPERTY_SHOW_HISTORY = "stageBarPropertyShowHistory";
    public static final String PROPERTY_SHOW_TITLE = "stageBarPropertyShowTitle";
    public static final String PROPERTY_SHOW_EDIT_FUNCTIONS = "stageBarPropertyShowEditFunctions";

    /**
     * One static list is shared by every instance and returned as-is from getRowBuilderList; each
     * row edits one Bool property, found through its key.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        new PanelDataRowBuilder<>(UIText.DE("vertikal:"), Bool.TYPE, PROPERTY_VERTICAL),
        new PanelDataRowBuilder<>(UIText.DE("Navigation anzeigen:"), Bool.TYPE, PROPERTY_SHOW_HISTORY),
        new PanelDataRowBuilder<>(UIText.DE("Titel anzeigen:"), Bool.TYPE, PROPERTY_SHOW_TITLE),
        new PanelDataRowBuilder<>(UIText.DE("Bearbeitungsfunktionen anzeigen:"), Bool.TYPE, PROPERTY_SHOW_EDIT_FUNCTIONS)
    );

    /**
     * These defaults apply only to nodes created through the IDE constructor, because the import
     * constructor overwrites all four from the property map.
     */
    private Bool vertical = Bool.FALSE;
    private Bool showHistory = Bool.TRUE;
    private Bool showTitle = Bool.TRUE;
    private Bool showEditFunctions = Bool.TRUE;

    public StageBarVisualNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer, DefaultLayoutConfiguration::new);
    }

    public StageBarVisualNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, DefaultLayoutConfiguration::new);

        // Each switch is read from the map under its key as a Bool, and the result of
        // PropertyData.get replaces the field default.
        final DataType<Bool> expectedType = Bool.TYPE;
        vertical = PropertyData.get(expectedType, properties, PROPERTY_VERTICAL);
        showHistory = PropertyData.get(expectedType, properties, PROPERTY_SHOW_HISTORY);
        showTitle = PropertyData.get(expectedType, properties, PROPERTY_SHOW_TITLE);
        showEditFunctions = PropertyData.get(expectedType, properties, PROPERTY_SHOW_EDIT_FUNCTIONS);
    }

    /**
     * Initializes the properties that are used for the editing of this node
     */
    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();

        // Each operation pairs a key with a getter and setter method reference, so the edit
        // controller can read and write the field when a row changes; the private getVertical and
        // setVertical are reachable here because the references are taken inside the class.
        IDENodeEditController.registerPropertyChangeOperation(
            new DefaultPropertyChangeOperation<>(PROPERTY_VERTICAL, StageBarVisualNode::getVertical, StageBarVisualNode::setVertical),
            new DefaultPropertyChangeOperation<>(PROPERTY_SHOW_HISTORY, StageBarVisualNode::getShowHistory, StageBarVisualNode::setShowHistory),
            new DefaultPropertyChangeOperation<>(PROPERTY_SHOW_TITLE, StageBarVisualNode::getShowTitle, StageBarVisualNode::setShowTitle),
            new DefaultPropertyChangeOperation<>(PROPERTY_SHOW_EDIT_FUNCTIONS, StageBarVisualNode::getShowEditFunctions, StageBarVisualNode::setShowEditFunctions)
        );

        // Only the row builder tab and the description tab are registered for this node's meta
        // info id.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STAGE_BAR_VISUAL_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STAGE_BAR_VISUAL_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.STAGE_BAR_VISUAL;
    }

    @NotNull
    @Override
    public DashboardBuilder<? super DefaultLayoutConfiguration> getDashboardBuilder() {
        // The returned builder ignores its context, element and configuration and yields null for
        // any input.
        return (ctx, element, config) -> null;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_STAGE_BAR;
    }

    @Override
    @NotNull
    protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver, StageBarCreationContext creationContext) {
        // A part is switched on only when its flag is TRUE; for a FALSE flag nothing is called, so
        // the configuration keeps whatever it starts with for that part.
        final StageBarConfiguration config = new StageBarConfiguration();

        if (showHistory.isTrue()) {
            config.showHistory();
        }
        if (showTitle.isTrue()) {
            config.showTitle();
        }
        if (showEditFunctions.isTrue()) {
            config.showEditFunctions();
        }

        final StageBar stageBar;
        // The vertical flag only chooses the factory; both branches pass the same identifier,
        // stage and configuration.
        if (vertical.isTrue()) {
            stageBar = StageBar.createVertical(getDashboardDataKeyAsIdentifier(), creationContext.getStage(), config);
        } else {
            stageBar = StageBar.createHorizontal(getDashboardDataKeyAsIdentifier(), creationContext.getStage(), config);
        }

        // The stage is looked up again on each click rather than when the bar is built. The stage
        // visual's identifier becomes a DashboardDataKey, whose node UUID is passed to the
        // context's stage handler. When no stage is returned, the click does nothing; otherwise
        // the stage controller enters edit mode.
        stageBar.propOnEditAction().set(() -> {
            DashboardStage stageElement = context.getDashboardStageHandler().getStage(
                    DashboardDataKey.toDashboardDataKey(creationContext.getStage().getIdentifier()).getNodeUUID());
            if (stageElement != null) {
                stageElement.getStageController().enterEditMode();
            }
        });

        // Same lookup as the edit action; a found stage's controller aborts, and a missing stage
        // leaves the click without effect.
        stageBar.propOnAbortAction().set(() -> {
            DashboardStage stageElement = context.getDashboardStageHandler().getStage(
                    DashboardDataKey.toDashboardDataKey(creationContext.getStage().getIdentifier()).getNodeUUID());
            if (stageElement != null) {
                stageElement.getStageController().abort();
            }
        });

        // Same lookup again; a found stage's controller commits.
        stageBar.propOnCommitAction().set(() -> {
            DashboardStage stageElement = context.getDashboardStageHandler().getStage(
                    DashboardDataKey.toDashboardDataKey(creationContext.getStage().getIdentifier()).getNodeUUID());
            if (stageElement != null) {
                stageElement.getStageController().commit();
            }
        });

        return new ActivatableVisual(stageBar);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        // The parent's properties go in first, then all four switches under the keys the import
        // constructor reads.
        super.fillInAdditionalProperties(properties);
        properties.put(PROPERTY_SHOW_HISTORY, showHistory);
        properties.put(PROPERTY_SHOW_TITLE, showTitle);
        properties.put(PROPERTY_SHOW_EDIT_FUNCTIONS, showEditFunctions);
        properties.put(PROPERTY_VERTICAL, vertical);
    }

    /**
     * The vertical getter and setter are private and are used only through the method references
     * registered in initEditControllerProperties.
     */
    private Bool getVertical() {
        return vertical;
    }

    private void setVertical(Bool vertical) {
        this.vertical = vertical;
    }

    public Bool getShowHistory() {
        return showHistory;
    }

    public void setShowHistory(Bool showHistory) {
        this.showHistory = showHistory;
    }

    public Bool getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(Bool showTitle) {
        this.showTitle = showTitle;
    }

    public Bool getShowEditFunctions() {
        return showEditFunctions;
    }

    public void setShowEditFunctions(Bool showEditFunctions) {
        this.showEditFunctions = showEditFunctions;
    }

}
