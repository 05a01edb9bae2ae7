/*
 * Supplies a "Debug" perspective whose component is a ScriptDebugPanel built from the section
 * model. The inherited perspective logic gets the panel from createNewComponent and disposes of it
 * through cleanUpComponent, which calls kill on it.
 */
package com.calnolio.common.dom.script.perspectives;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.section.AbstractDOMAdditionalPerspective;
import com.calnolio.common.dom.script.sections.pipeline.ScriptDebugPanel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class DebugPerspective extends AbstractDOMAdditionalPerspective<ScriptDebugPanel> {

    /**
     * Key handed to the superclass constructor to identify this perspective.
     */
    public static final String DEBUG_PERSPECTIVE_KEY = "Key_DebugPerspective";

    public DebugPerspective() {
        super(DEBUG_PERSPECTIVE_KEY);
    }

    @NotNull
    @Override
    public Data getPerspectiveTitle() {
        return UIText.DE("Debug");
    }

    @Override
    public ScriptDebugPanel createNewComponent(DOMUIContext context, DOMDPSectionModel model) {
        return new ScriptDebugPanel(model);
    }

    @Override
    public void cleanUpComponent(ScriptDebugPanel component) {
        component.kill();
    }
}
