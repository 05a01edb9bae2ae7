/*
 * Adds a scene type to the scene container and forwards both the type and the scene reference to
 * the object from getSceneTheaterDataDelegate.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

/**
 * Scene data container with a scene type, backed by a delegate.
 *
 */
public interface SceneTheaterDataContainer<T extends SceneTheaterDataContainer> extends SceneNodeDataContainer, IDENodeListener {

    /**
     * The returned delegate is itself a SceneTheaterDataContainer, so it has to override these
     * defaults. Otherwise they would call its own getSceneTheaterDataDelegate again.
     */
    T getSceneTheaterDataDelegate();
    
    default TheaterDialogConfiguration.SceneType getSceneType() {
        return getSceneTheaterDataDelegate().getSceneType();
    }

    default void setSceneType(TheaterDialogConfiguration.SceneType sceneType) {
        getSceneTheaterDataDelegate().setSceneType(sceneType);
    }

    @Override
    default NodeReference<SceneNode> getScene() {
        return getSceneTheaterDataDelegate().getScene();
    }

}
