/*
 * Configures a stage node, which shows scenes, by holding references to an initial scene and an
 * error scene. Both references are restored by UUID when loading and written back under the same
 * keys in fillPropertyMap. They are resolved to scene nodes through a NodeResolver on demand. When
 * a referenced scene is deleted the property is cleared, and when its key changes an update action
 * is queued, in both cases after the base class has done its own cleanup. Validation requires an
 * initial scene that is not an ancestor of the stage itself. The static block registers one change
 * operation per property so the edit controller can reach these otherwise private references.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.AbstractStageNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.StageConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StageNodeLayoutConfiguration extends ContainerNodeLayoutConfiguration implements StageConfiguration {

    /**
     * The initial-scene key and the error-scene key are used for loading, saving, the kill and
     * key-change cleanup, and the registered change operations alike.
     */
    public static final String PROPERTY_INITIAL_SCENE = "propertyInitialScene";
    public static final String PROPERTY_ERROR_SCENE = "StageConfiguration.errorScene";

    private final NodeReference<IDESceneNode> initialSceneReference;
    private final NodeReference<IDESceneNode> errorSceneReference;

    static {
        IDENodeEditController.registerPropertyChangeOperation(
                new InitialSceneChangeOperation(),
                new ErrorSceneChangeOperation()
        );
    }

    public StageNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner) {
        super(owner);

        // Both references start unset for a new stage, so validation reports a missing initial
        // scene until one is chosen.
        this.initialSceneReference = new NodeReference<>(owner);
        this.errorSceneReference = new NodeReference<>(owner);
    }

    public StageNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner, ImportHandler importHandler, Map<String, Data> properties) {
        super(owner, importHandler, properties);

        this.initialSceneReference = new NodeReference<>(owner);
        this.errorSceneReference = new NodeReference<>(owner);

        // Each reference reads its UUID from the property map under its own key, using the import
        // handler.
        this.initialSceneReference.initByUUID(importHandler, properties, PROPERTY_INITIAL_SCENE, owner);
        this.errorSceneReference.initByUUID(importHandler, properties, PROPERTY_ERROR_SCENE, owner);
    }

    @Override
    public DashboardElement<? extends SceneConfiguration> getInitialScene(DashboardContext context) {
        // Resolved anew on each call through the context's node resolver, so a renamed or replaced
        // scene is found by its current state.
        return initialSceneReference.getNode(getNodeResolver(context));
    }

    @Override
    public @Nullable DashboardElement<? extends SceneConfiguration> getErrorScene(DashboardContext context) {
        return errorSceneReference.getNode(getNodeResolver(context));
    }

    public boolean isInitialSceneSet() {
        return initialSceneReference.isSet();
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> properties) {
        super.fillPropertyMap(properties);

        // Writes under the same keys the loading constructor reads, keeping a save and reload
        // round trip intact.
        initialSceneReference.fillPropertiesMap(PROPERTY_INITIAL_SCENE, properties);
        errorSceneReference.fillPropertiesMap(PROPERTY_ERROR_SCENE, properties);
    }

    public IDESceneNode getInitialSceneNode(NodeResolver nodeResolver) {
        return initialSceneReference.getNode(nodeResolver);
    }

    @Override
    public List<Int32> getFillableNodes() {
        // The stage reports exactly one fillable position, index 0.
        return Collections.singletonList(Int32.ZERO);
    }

    /**
     * Reference cleanup
     */

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext context) {
        super.nodeKilled(ideContext, context);
        // If the deleted node is the referenced scene, the property is set to null through a
        // property change run with the current action, rather than by clearing the field directly.
        if (initialSceneReference.pointsToNode(context.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, getOwner(), PROPERTY_INITIAL_SCENE, null);
        }
        if (errorSceneReference.pointsToNode(context.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, getOwner(), PROPERTY_ERROR_SCENE, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext context) {
        super.nodeKeyChanged(ideContext, context);
        // When the referenced scene's key changes, a NodeKeyUpdateAction for that property is run
        // now and queued for undo after the current action; each reference is checked separately,
        // so both are updated if they point to the same scene.
        if (initialSceneReference.pointsToNode(context.getOldNodeKey())) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(getOwner(), PROPERTY_INITIAL_SCENE, context));
        }
        if (errorSceneReference.pointsToNode(context.getOldNodeKey())) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(getOwner(), PROPERTY_ERROR_SCENE, context));
        }
    }

    @Override
    public void validate(@NotNull ValidationResult validationResult, @NotNull NodeResolver nodeResolver) {
        super.validate(validationResult, nodeResolver);

        if (!isInitialSceneSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Szene, die angezeigt werden soll!"));
        } else {
            final IDESceneNode sceneNode = initialSceneReference.getNode(nodeResolver);
            // A scene that is an ancestor of this stage would contain the stage that shows it, so
            // that case is an error; a reference that resolves to null raises no error here.
            if (sceneNode != null && sceneNode.isAncestorOf(getOwner())) {
                validationResult.error(UIText.DE("Die Bühne darf nicht unterhalb der anzuzeigenden Szene liegen!"));
            }
        }
    }

    /**
     * Ties the initial-scene key to the initialSceneReference of a stage node's layout
     * configuration; being nested, it can read the private field.
     */
    private static class InitialSceneChangeOperation extends AbstractNodeReferencePropertyChangeOperation<AbstractStageNode, IDESceneNode> {

        InitialSceneChangeOperation() {
            super(PROPERTY_INITIAL_SCENE);
        }

        @Override
        public NodeReference<IDESceneNode> getNodeReference(NodeResolver nodeResolver, AbstractStageNode node) {
            return node.getLayoutConfiguration().initialSceneReference;
        }
    }

    /**
     * Same binding as the initial-scene operation, for the error-scene key and
     * errorSceneReference.
     */
    private static class ErrorSceneChangeOperation extends AbstractNodeReferencePropertyChangeOperation<AbstractStageNode, IDESceneNode> {

        ErrorSceneChangeOperation() {
            super(PROPERTY_ERROR_SCENE);
        }

        @Override
        public NodeReference<IDESceneNode> getNodeReference(NodeResolver nodeResolver, AbstractStageNode node) {
            return node.getLayoutConfiguration().errorSceneReference;
        }
    }
}
