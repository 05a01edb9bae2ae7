/*
 * Input/output tab for a Java code transformer whose output panel offers an extra hyperlink
 * action. The action copies the input column format into the output format. The tab reuses
 * InputOutputTab's layout and changes only the output panel factory.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.pipeline.provider.AbstractIDEWizardUserAction;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;

/**
 * The tab that contains both, the input and output panels
 */
public class JavaCodeTransformerInputOutputTab extends InputOutputTab {

    /**
     * The nodes meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JavaCodeTransformerInputOutputTab::new;

    public JavaCodeTransformerInputOutputTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel);
    }

    @Override
    protected IDEOutputPanel createOutputPanel() {
        // Called from the superclass constructor, which is why only getIdeContext and
        // getDPSectionModel are used here rather than fields of this class.
        return new IDEUserDefinedOutputTransformerPanel(getIdeContext(), getDPSectionModel(),
                new CopyInputFormatAction(getIdeContext(), getDPSectionModel()));
    }

    /**
     * Wizard action behind the output panel's hyperlink; that panel shows the link only while the
     * individual output format is selected.
     */
    private static class CopyInputFormatAction extends AbstractIDEWizardUserAction {

        private final IDEContext context;
        private final IDEDPSectionModel model;

        /**
         * Keeps the context and model because execute takes no arguments.
         */
        private CopyInputFormatAction(IDEContext context, IDEDPSectionModel model){
            super(context, UIText.DE("Eingabeformat als Ausgabeformat übernehmen"));
            this.model = model;
            this.context = context;
        }

        /**
         * No input has to be collected before execute, so preparation is a no-op.
         */
        @Override
        protected void prepare(IDEContext ideContext,
                ActionEvent e)
                throws WizardActionException {
            //nothing to do
        }

        @Override
        protected void execute()
                throws WizardActionException {
            // If transformerInputMetaData is unset, the cast passes on null and the createDeepCopy
            // call below fails with a NullPointerException.
            ColumnMetaData inputMetaData = (ColumnMetaData) model
                    .get("transformerInputMetaData");
            // The copy is bound to the current node, which must be both an AbstractIDENode and an
            // IDENodeListener; otherwise the intersection cast throws ClassCastException.
            ColumnMetaData outputMetaData = inputMetaData
                    .createDeepCopy(
                            (AbstractIDENode & IDENodeListener) model.getCurrentNode(),
                            context.getExternalAccessManager().getNodeResolver());
            // Writing outputMetaData replaces the current output format with the copied input
            // columns.
            model.set("outputMetaData", outputMetaData);
        }
    }
}
