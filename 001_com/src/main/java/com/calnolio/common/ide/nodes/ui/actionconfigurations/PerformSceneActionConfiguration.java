/*
 * Holds the settings of an action that shows a chosen scene: a reference to the scene node, a
 * history mode and a clear-history flag, plus stage and confirmation settings kept by two
 * delegates. The same key strings ("keyScene", "keyHistoryType", "keyClearHistory") are used to
 * write the state into a property map, to read it back in the restoring constructor and to report
 * the keys reset in killDeprecatedData, so all three places must stay in step. Validation, node
 * deletion and key changes are first checked against the scene reference and then passed on to
 * both delegates, in the same order.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.HistoryDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.SceneNodeDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class PerformSceneActionConfiguration
        implements IDEActionConfiguration, StageDataContainer<StageDataContainerDelegate>, SceneNodeDataContainer,
        ConfirmationDataContainer<ConfirmationDataContainerDelegate>, HistoryDataContainer {
    /**
     * Node classes this configuration can refer to: scene nodes plus whatever the stage and
     * confirmation containers accept; getSupportedNodeClasses returns this set.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES =
            NodeClassSet.of(
                    NodeClassSet.of(IDESceneNode.class),
                    StageDataContainer.SUPPORTED_NODE_CLASSES,
                    ConfirmationDataContainer.SUPPORTED_NODE_CLASSES
            );
    /**
     * Builds a fresh configuration for a node, with the scene unset and history settings at their
     * defaults.
     */
    public static final ActionConfigurationBuilder BUILDER =
            node -> new PerformSceneActionConfiguration((AbstractIDENode & NodeConfigurationHolder) node);
    /**
     * Builds a configuration for a node from another configuration, which is handed only to the
     * two delegates; scene, history type and flag still start at their defaults.
     */
    public static final ActionConfigurationTranslator TRANSLATOR =
            (node, configuration) -> new PerformSceneActionConfiguration(
                    (AbstractIDENode & NodeConfigurationHolder) node,
                    configuration
            );
    /**
     * Rebuilds a configuration from a saved property map, resolving node references through the
     * given import handler.
     */
    public static final ActionConfigurationRestorer RESTORER =
            (node, handler, map) -> new PerformSceneActionConfiguration(
                    (AbstractIDENode & NodeConfigurationHolder) node,
                    handler,
                    map
            );

    static {
        // Runs once when the class is loaded, so the property-change operations of all four
        // container interfaces are registered before any instance exists.
        SceneNodeDataContainer.registerPropertyChangeOperation();
        HistoryDataContainer.registerPropertyChangeOperation();
        StageDataContainer.registerPropertyChangeOperations();
        ConfirmationDataContainer.registerPropertyChangeOperations();
    }

    private final AbstractIDENode node;
    /**
     * Reference to the chosen scene, stored under "keyScene"; it starts unset, which validate
     * reports as an error until a scene is picked.
     */
    private final NodeReference<SceneNode> scene;
    /**
     * Default history settings; killDeprecatedData puts both fields back to these same values.
     */
    private SpecialActionTypes.HistoryType historyType = SpecialActionTypes.HistoryType.ADD_SCENE;
    private Bool clearHistoryFlag = Bool.FALSE;
    private StageDataContainerDelegate stageDelegate;
    private ConfirmationDataContainerDelegate confirmationDelegate;

    public <T extends AbstractIDENode & NodeConfigurationHolder> PerformSceneActionConfiguration(T node) {
        this(node, null);
    }

    /**
     * Every other constructor goes through here; the delegates are obtained from the node and the
     * optional source configuration, which the public constructors pass as null.
     */
    private <T extends AbstractIDENode & NodeConfigurationHolder> PerformSceneActionConfiguration(T node, IDEActionConfiguration configuration) {
        this.node = node;
        this.scene = new NodeReference<>(node);
        this.stageDelegate = StageDataContainerDelegate.get(node, configuration);
        this.confirmationDelegate = ConfirmationDataContainerDelegate.get(node, configuration);
    }

    /**
     * Builds the default state first and then overwrites each field from the map, so the map must
     * hold the keys written by fillPropertyMap.
     */
    public <T extends AbstractIDENode & NodeConfigurationHolder> PerformSceneActionConfiguration(T node, ImportHandler handler, Map<String, Data> map) {
        this(node, null);

        scene.initByUUID(handler, map, "keyScene", this);
        // The map stores the enum constant name as text, and valueOf throws if that text matches
        // no HistoryType constant.
        historyType =  SpecialActionTypes.HistoryType.valueOf(map.get("keyHistoryType").toString());
        // The cast fails if the stored value under this key is not a Bool.
        clearHistoryFlag = (Bool) map.get("keyClearHistory");
        stageDelegate.initializeFromPropertyMap(handler, this, map);
        confirmationDelegate.initializeFromPropertyMap(handler, this, map);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> map) {
        // Writes under the keys the restoring constructor reads; the history type is stored as its
        // constant name, for example REPLACE_SCENE becomes the text "REPLACE_SCENE".
        scene.fillPropertiesMap("keyScene", map);
        map.put("keyHistoryType", Text.valueOf(historyType.name()));
        map.put("keyClearHistory", clearHistoryFlag);
        stageDelegate.fillPropertyMap(map);
        confirmationDelegate.fillPropertyMap(map);
    }

    @Override
    public void validate(ValidationResult result, NodeResolver resolver) {
        // An error is added both when no scene is chosen and when the stored reference no longer
        // resolves to a node; the delegates then add their own errors to the same result.
        if (!scene.isSet() || scene.getNode(resolver) == null)
            result.error(UIText.DE("Bitte wählen Sie eine Szene!"));
        stageDelegate.validate(result, resolver);
        confirmationDelegate.validate(result, resolver);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // New instances made through property editing go through createFromProperties, which needs
        // a live IDE context to resolve node references.
        return PerformSceneActionConfiguration::createFromProperties;
    }

    @Override
    public StageDataContainerDelegate getStageDelegate() {
        return stageDelegate;
    }

    @Override
    public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
        return confirmationDelegate;
    }

    @Override
    public NodeReference<SceneNode> getScene() {
        return scene;
    }

    @Override
    public SpecialActionTypes.HistoryType getHistoryType() {
        return historyType;
    }

    @Override
    public void setHistoryType(SpecialActionTypes.HistoryType historyType) {
        this.historyType = historyType;
    }

    @Override
    public Bool getClearHistoryFlag() {
        return this.clearHistoryFlag;
    }

    @Override
    public void setClearHistoryFlag(Bool clearHistoryFlag) {
        this.clearHistoryFlag = clearHistoryFlag;
    }

    @NotNull
    @Override
    public List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration configuration) {
        // Resets this class's fields to their defaults and records each reset key, then appends
        // the keys reported by both delegates, giving the caller one list of every key whose data
        // was dropped.
        List<String> deprecatedKeys = new ArrayList();
        this.scene.kill(context.getExternalAccessManager().getNodeResolver());
        deprecatedKeys.add("keyScene");
        this.historyType = SpecialActionTypes.HistoryType.ADD_SCENE;
        deprecatedKeys.add("keyHistoryType");
        this.clearHistoryFlag = Bool.FALSE;
        deprecatedKeys.add("keyClearHistory");
        deprecatedKeys.addAll(this.stageDelegate.killDeprecatedData(context, configuration));
        deprecatedKeys.addAll(this.confirmationDelegate.killDeprecatedData(context, configuration));
        return deprecatedKeys;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // When the deleted node is the chosen scene, the scene property is set to null through a
        // property change run with the current action, rather than by writing the field directly.
        if (this.scene.pointsToNode(killContext.getDashboardDataKey()))
            PropertyChangeAction.executeWithCurrentAction(context, this.node, "keyScene", null);
        this.stageDelegate.nodeKilled(context, killContext);
        this.confirmationDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // A scene whose key changed is re-pointed by a NodeKeyUpdateAction that runs now, with its
        // undo placed after the current action.
        if (this.scene.pointsToNode(keyChangeContext.getOldNodeKey()))
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction(this.node, "keyScene", keyChangeContext)
            );
        this.stageDelegate.nodeKeyChanged(context, keyChangeContext);
        this.confirmationDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        // Only the delegates react to changes in other nodes; the scene reference needs no update
        // here.
        this.stageDelegate.nodeChanged(context, node, event);
        this.confirmationDelegate.nodeChanged(context, node, event);
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject exportObject) {
        // Texts for translation export come only from the confirmation container's default
        // handling; scene and history settings contribute none.
        ConfirmationDataContainer.super.fillTranslationExportObject(node, exportObject);
    }

    @Override
    public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject) {
        // Imported translations are applied only through the confirmation container's default
        // handling, matching what the export collected.
        ConfirmationDataContainer.super.updateTranslations(node, importObject);
    }

    /**
     * Opens a PartialImportHandler on the project root node and the context's node resolver,
     * restores an instance through the map constructor, and closes the handler through
     * try-with-resources once the object is built, also when the constructor throws.
     */
    private static <T extends AbstractIDENode & ActionNode & NodeConfigurationHolder & TranslatableIDENode> PerformSceneActionConfiguration createFromProperties (IDEContext context, IDENode node, Map<String, Data> properties) {
        try (PartialImportHandler importHandler = new PartialImportHandler(
                (ProjectNode) context.getIDEPanel().propRootNode().get(),
                context.getExternalAccessManager().getNodeResolver()
        )) {
            return new PerformSceneActionConfiguration((AbstractIDENode & NodeConfigurationHolder) node, importHandler, properties);
        }
    }
}
