/*
 * Tab that shows the transformer's input column list next to a plain output panel with no way to
 * choose how the output is defined. Its layout, weights and activation order are the same as in
 * the other input/output tabs: input at column 0, wrapped output at column 1, each column taking
 * half the spare width. It also refuses every usability request.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;

public class InputFixedOutputTab extends AbstractInputOutputTab {

    /**
     * The nodes meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InputFixedOutputTab::new;
    private final IDEInputPanel inputPanel;
    private final IDEOutputPanel outputPanel;

    public InputFixedOutputTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel);
        inputPanel = new IDEInputPanel(ideContext, dpSectionModel, "transformerInputMetaDataColumnList");
        add(0, 0, inputPanel, FormLayout.BOTH_FILL);
        // A plain IDEOutputPanel on outputMetaDataAsList, without the radio choice offered by the
        // user-defined transformer panel.
        outputPanel = new IDEOutputPanel(ideContext, dpSectionModel, "outputMetaDataAsList");
        add(1, 0, wrapOutputPanel(outputPanel), FormLayout.BOTH_FILL);
        // Row 0 holds both panels, so giving it the spare height lets both stretch vertically.
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0, 0.5D);
        addColToFillIfSpaceAvailable(1, 0.5D);
    }

    @Override
    public void activate() {
        super.activate();
        inputPanel.activate();
        outputPanel.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        inputPanel.deactivate();
        outputPanel.deactivate();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean disableAllOthers) {
        return false;
    }
}
