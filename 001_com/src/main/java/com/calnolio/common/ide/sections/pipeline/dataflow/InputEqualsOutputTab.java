/*
 * Two-column tab that pairs the transformer's input column list with an output panel that shows
 * the same format as the input. The input sits in column 0 and the wrapped output panel in column
 * 1; row 0 takes the spare height, and each column takes half of the spare width. Activation and
 * deactivation run the base class first, then the input panel, then the output panel.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

/**
 * The tab that contains both, the input and output panels
 */
public class InputEqualsOutputTab extends AbstractInputOutputTab {

    /**
     * The nodes meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InputEqualsOutputTab::new;
    private final IDEInputPanel inputPanel;
    private final SameFormatOutputPanel outputPanel;

    public InputEqualsOutputTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel);
        // Both panels read from the same section model; the input panel shows the
        // transformerInputMetaDataColumnList property.
        inputPanel = new IDEInputPanel(ideContext, dpSectionModel, "transformerInputMetaDataColumnList");
        add(0, 0, inputPanel, FormAlignment.BOTH_FILL);
        outputPanel = new SameFormatOutputPanel(ideContext, dpSectionModel,
                "outputMetaDataAsList");
        // wrapOutputPanel comes from the base tab; the wrapped panel, not the bare one, is what
        // gets laid out.
        add(1, 0, wrapOutputPanel(outputPanel), FormAlignment.BOTH_FILL);
        addRowToFillIfSpaceAvailable(0);
        // Weights 0.5 and 0.5 split extra width evenly, so both panels grow equally.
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
}
