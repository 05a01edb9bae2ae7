/*
 * Builds the detail panel for a Java code transformer. In detail-panel mode, it reads "javaCode"
 * and adds an editor tab and a source viewer tab for it. Its input/output tab uses a user-defined
 * output panel whose action copies the input format ("inputData") into the output format
 * ("outputMetaData").
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.java.JavaCodeEditorTab;
import com.calnolio.common.dom.script.sections.java.JavaCodeSourceViewerTab;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelTransformerUserDefined;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;
import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;

public class JavaCodeTransformerElementDPSection extends AbstractTransformerDPSection {

    public JavaCodeTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model,
                                               DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ScriptDesigner.JavaCodeTransformer"), mode, options);

        if (mode.isDPSection()) {

            JavaCode javaCode = (JavaCode) model.get("javaCode");
            // Both tabs are given the same JavaCode object read from the model.
            insertTab(0, new JavaCodeSourceViewerTab(context, model, javaCode));
            // Inserted second at index 0, so the editor ends up first and the source viewer
            // second, ahead of the superclass's tabs.
            insertTab(0, new JavaCodeEditorTab(context, model, javaCode));
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
        return new UserDefinedOutputTab(context, model);
    }

    private class UserDefinedOutputTab extends InputOutputTab {
        private UserDefinedOutputTab(DOMUIContext context, DOMDPSectionModel model) {
            super(context, model);
        }

        @Override
        public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel model) {
            // The output panel receives the copy action, so the user can take over the input
            // format in one step.
            return new OutputPanelTransformerUserDefined(model, new CopyInputFormatAction(context, model), context);
        }
    }

    private static class CopyInputFormatAction extends AbstractWizardUserAction {

        private final DOMDPSectionModel model;

        private CopyInputFormatAction(DOMUIContext context, DOMDPSectionModel model) {
            super(context, UIText.DE("Eingabeformat als Ausgabeformat übernehmen"));
            this.model = model;
        }

        /**
         * Nothing to prepare, since the action needs no input before running.
         */
        @Override
        protected void prepare(DOMUIContext context, ActionEvent event) throws WizardActionException {
        }

        @Override
        protected void execute() throws WizardActionException {
            // Overwrites whatever output format was set with the current input format, so later
            // input changes are not followed automatically.
            ColumnMetaData data = (ColumnMetaData) model.get("inputData");
            model.set("outputMetaData", data);
        }
    }
}
