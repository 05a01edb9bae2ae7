/*
 * Detail panel for Java code tasks: in detail-panel section mode it puts a code editor tab and a
 * source viewer tab before the default task tabs, both working on the JavaCode object stored under
 * "javaCode". It also enables both the input and the output parameter editors.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.java.JavaCodeEditorTab;
import com.calnolio.common.dom.script.sections.java.JavaCodeSourceViewerTab;
import com.calnolio.lisa.help.HelpID;

public class JavaCodeTaskElementDPSection extends DefaultTaskElementDPSection {

    public JavaCodeTaskElementDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode,
                                        DOMGUIController.Options... options) {
        super(context, dpSectionModel, HelpID.create("ScriptDesigner.JavaCodeTask"), mode,
           TaskParameterUsage.INPUT_AND_OUTPUT,options);
        if (mode.isDPSection()) {
            JavaCode javaCode = (JavaCode) dpSectionModel.get("javaCode");

            insertTab(0, new JavaCodeSourceViewerTab(context, dpSectionModel, javaCode));
            // Inserted at index 0 after the viewer, so the editor ends up first and the viewer
            // second; both receive the same JavaCode instance.
            insertTab(0, new JavaCodeEditorTab(context, dpSectionModel, javaCode));
        }
    }
}
