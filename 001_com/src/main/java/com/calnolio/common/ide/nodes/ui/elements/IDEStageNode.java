/*
 * Models a stage as an IDE node that hosts scene nodes, and its layout configuration answers which
 * scene comes first. When a scene child is added through a non-null context while no initial scene
 * is set, that scene becomes the initial one through a property change action.
 * getCreationLayoutConfiguration picks the configuration used to build the stage. Inside a theater
 * that uses scene references, it wraps the layout configuration so the initial scene comes from
 * the theater. Otherwise it returns the layout configuration unchanged.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.StageNodeLayoutConfiguration;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.mainclasses.StageConfigurationTab;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.StageConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfigurationDelegate;
import calnolio.api.dashboard.configuration.TheaterConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEStageNode extends AbstractStageNode implements StageDashboardElement<StageNodeLayoutConfiguration> {
    public IDEStageNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }

    public IDEStageNode(ImportHandler importHandler, Map<String, Data> dataMap) {
        super(importHandler, dataMap);
    }

    /**
     * Registers the base stage properties first, then the stage tab and the description tab under
     * the stage meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractStageNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE,
                StageConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.STAGE;
    }

    @Override
    public DashboardElement<? extends SceneConfiguration> getInitialSceneElement(DashboardContext context) {
        // Delegates entirely to the layout configuration. The theater wrapper below replaces this
        // lookup only for the configuration it returns.
        return getLayoutConfiguration().getInitialScene(context);
    }

    @NotNull
    @Override
    public <C extends SwingContainerConfiguration> DashboardElementConfiguration getCreationLayoutConfiguration(C containerConfiguration) {
        // Three cases: a theater with scene references gets the wrapper; a theater without them
        // gets the plain layout configuration; any other container type also gets the plain layout
        // configuration.
        if (containerConfiguration instanceof TheaterConfiguration) {
            final TheaterConfiguration theaterConfiguration = (TheaterConfiguration) containerConfiguration;
            if (theaterConfiguration.isUseSceneReference()) {
                return new TheaterStageConfiguration(getLayoutConfiguration(), theaterConfiguration);
            } else {
                return getLayoutConfiguration();
            }
        } else {
            return getLayoutConfiguration();
        }
    }

    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode node) {
        super.childAdded(context, node);
        // With a null context no property change action is run, so the initial scene stays unset.
        if (context != null) {
            // Only a scene added while no initial scene is set is chosen. Once the first scene has
            // been made initial, later scenes leave it alone.
            if (node instanceof IDESceneNode && getLayoutConfiguration().isInitialSceneSet() == false) {
                PropertyChangeAction.executeWithCurrentAction(context, this, "propertyInitialScene", node);
            }
        }
    }

    /**
     * Inner class, so it has access to the enclosing node. It passes all container settings
     * through to the delegate, which is the stage's layout configuration, and overrides only the
     * scene lookups.
     */
    private class TheaterStageConfiguration extends SwingContainerConfigurationDelegate implements StageConfiguration {
        private final TheaterConfiguration theaterConfiguration;

        private TheaterStageConfiguration(SwingContainerConfiguration delegate, TheaterConfiguration theaterConfiguration) {
            super(delegate);
            this.theaterConfiguration = theaterConfiguration;
        }

        @Override
        public DashboardElement<? extends SceneConfiguration> getInitialScene(DashboardContext context) {
            return theaterConfiguration.getInitialSceneReference(context);
        }

        @Nullable
        @Override
        public DashboardElement<? extends SceneConfiguration> getErrorScene(DashboardContext context) {
            // In theater mode this stage never supplies an error scene.
            return null;
        }
    }

}
