/*
 * Renames the scene node reference property keySceneInTheater to keyScene on the forward step. The
 * backward step copies keyScene back under the old name, and each step runs only when its source
 * property exists.
 */
package com.calnolio.common.ide.io.legacy.version110;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;

public class SceneReferenceLegacyHandler implements IDENodeLegacyHandler {
    public static final String SCENE_IN_THEATER = "keySceneInTheater";

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
        if (LegacyUtil.containsNodeReferenceProperty(data, SCENE_IN_THEATER)) {
            LegacyUtil.renameNodeReferenceProperty(data, SCENE_IN_THEATER, "keyScene");
        }
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
        // The copy runs only when "keyScene" is present, mirroring the test the
        // forward step uses.
        if (LegacyUtil.containsNodeReferenceProperty(data, "keyScene")) {
            // Copied instead of renamed, so keyScene is left in place.
            LegacyUtil.copyNodeReferenceProperty(data, "keyScene", SCENE_IN_THEATER);
        }
    }
}
