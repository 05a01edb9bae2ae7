/*
 * Defines the task node that shows a theater dialog. All dialog settings live in one
 * TheaterDialogConfiguration, built empty for a new node or from the imported property map. Kill,
 * key-change, translation, validation and property-export calls on the node are forwarded to that
 * configuration, in most cases after the superclass handler. createTask turns the node into a
 * TheaterDialogTask, which reads the same configuration when it runs. The editor rows come from
 * one static list of row builders shared by every instance.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.ui.actionrows.RowBuilderCreator;
import com.calnolio.common.ide.sections.ui.actionrows.SelectSceneRowBuilder;
import com.calnolio.common.ide.sections.ui.actionrows.TheaterTitleRowBuilder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

/**
 * Task Node for displaying a Theater dialog.
 */
public final class TheaterDialogTaskNode extends AbstractTaskNode
        implements IDENodeListener, NodeConfigurationHolder<TheaterDialogConfiguration>, RowBuilderConfigIDENode, TranslatableIDENode {

    /**
     * The theater reference row accepts only THEATER and THEATER_VISUAL nodes and is MANDATORY, so
     * the dialog always has a theater to point at.
     */
    public final static RowBuilderCreator THEATER_ROW_CREATOR = rowKeyHolderProperty -> new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
            Arrays.asList(NodeClassType.THEATER, NodeClassType.THEATER_VISUAL), "keyDialogTheaterReference",
            NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
            .setCaption(UIText.DE("Theater"))
            .setRowKeyHolderProperty(rowKeyHolderProperty));

    /**
     * A yes/no row whose choices are given by TheaterDialogConfiguration.KEYBOARD_ROWS.
     */
    public final static RowBuilderCreator KEYBOARD_ROW_CREATOR = rowKeyHolderProperty ->
            new BoolRowBuilder(rowKeyHolderProperty, UIText.DE("Tastatur:"), TheaterDialogConfiguration.KEYBOARD_ROWS);

    /**
     * Feeds isModalDialog, which decides whether the running task parks its execution thread.
     */
    public final static RowBuilderCreator MODAL_DIALOG_ROW_CREATOR = rowKeyHolderProperty ->
            new BoolRowBuilder(rowKeyHolderProperty, UIText.DE("Modalit\u00e4t:"), TheaterDialogConfiguration.MODAL_ROWS);

    /**
     * The scene row works with the "keyScene" and "keySceneType" property keys.
     */
    public final static RowBuilderCreator SELECT_SCENE_ROW_CREATOR = rowKeyHolderProperty ->
            new SelectSceneRowBuilder(rowKeyHolderProperty, "keyScene", "keySceneType");

    /**
     * A yes/no row whose choices are given by TheaterDialogConfiguration.BUTTONS_ROWS.
     */
    public final static RowBuilderCreator BUTTONS_ROW_CREATOR = rowKeyHolderProperty ->
            new BoolRowBuilder(rowKeyHolderProperty, UIText.DE("Schaltfl\u00e4che:"), TheaterDialogConfiguration.BUTTONS_ROWS);

    /**
     * The title row lets the title be picked by type, entered individually or taken from a
     * reference, each under its own property key.
     */
    public final static RowBuilderCreator TITLE_ROW_CREATOR = rowKeyHolderProperty ->
            new TheaterTitleRowBuilder(rowKeyHolderProperty, "keyDialogTitleType", "keyDialogTitleTypeIndividual", "keyDialogTitleTypeReference", new TextType.DialogTextTypeDefaultHandler());

    /**
     * Built once when the class loads, by calling each creator with a null row-key holder
     * property. The list keeps the order written here, title first and buttons last, and the same
     * list object is returned to every instance.
     */
    private static final List<RowBuilder> rowBuilders = Stream.of(TITLE_ROW_CREATOR,
            THEATER_ROW_CREATOR,
            SELECT_SCENE_ROW_CREATOR,
            KEYBOARD_ROW_CREATOR,
            MODAL_DIALOG_ROW_CREATOR,
            BUTTONS_ROW_CREATOR).map(rowBuilderCreator -> rowBuilderCreator.create(null)).collect(Collectors.toList());

    /**
     * Set in both constructors and never replaced, so everything the node forwards reaches the
     * same configuration.
     */
    private final TheaterDialogConfiguration configuration;

    public TheaterDialogTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
        // A new node starts with a configuration built from the node alone.
        configuration = new TheaterDialogConfiguration(this);
    }

    public TheaterDialogTaskNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // An imported node rebuilds its configuration from the same property map that
        // fillInFurtherAdditionalProperties writes to.
        configuration = new TheaterDialogConfiguration(this, importHandler, propertyMap);
    }

    public static void initEditControllerProperties() {
        // The superclass's registrations run first, then this node id gets the row-builder
        // configuration tab and the description tab.
        AbstractTaskNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_THEATER_DIALOG_TASK_NODE,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * Creates an executable task for this {@link TaskNode}.
     */
    @Override
    @NotNull
    public Task createTask(IDEExecutionContext context, ProcessLogger logger, ClassLoader classLoader) {
        // The task reads its configuration from this node when it is constructed.
        return new TheaterDialogTask(logger, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_THEATER_DIALOG_TASK_NODE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // The superclass set plus IDETheaterNode.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETheaterNode.class);
    }

    @Override
    @NotNull
    public TheaterDialogConfiguration getNodeConfiguration() {
        return configuration;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Returns the shared static list, not a copy per node.
        return rowBuilders;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // After the superclass handler, the configuration, which holds the theater reference,
        // reacts to the killed node.
        configuration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        // The configuration is told about key changes after the superclass handler.
        configuration.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject exportObject) {
        // Only the configuration's texts are exported; no superclass export is called here.
        configuration.fillTranslationExportObject(exportObject);
    }

    @Override
    public void updateTranslations(IDEContext context, IDETranslationImportObject importObject) {
        configuration.updateTranslations(importObject);
    }

    @Override
    protected void doKill(IDEContext context) {
        super.doKill(context);
        // The configuration is killed after the superclass's doKill has run.
        configuration.kill(context);
    }

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        // Validation of the configuration uses the resolver of the given access manager.
        configuration.validate(result, externalAccessManager.getNodeResolver());
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> furtherData) {
        super.fillInFurtherAdditionalProperties(furtherData);
        // The superclass fills its entries first, then the configuration adds its own to the same
        // map.
        configuration.fillPropertyMap(furtherData);
    }
}
