/*
 * Tab that shows the transformer's input column list beside an output panel obtained from the
 * overridable createOutputPanel factory. By default that is the user-defined output transformer
 * panel without any extra action. Both panels are laid out side by side with equal shares of the
 * spare width, and they are activated and deactivated after the base tab.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

/**
 * The tab that contains both, the input and output panels
 */
public class InputOutputTab extends AbstractInputOutputTab {

    /**
     * The nodes meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InputOutputTab::new;
    private final IDEInputPanel inputPanel;
    private final IDEOutputPanel outputPanel;

    public InputOutputTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel);
        inputPanel = new IDEInputPanel(ideContext, dpSectionModel, "transformerInputMetaDataColumnList");
        add(0, 0, inputPanel, FormLayout.BOTH_FILL);
        // createOutputPanel runs inside this constructor, before any subclass fields are assigned,
        // so overrides may use only what the base already provides, such as getIdeContext and
        // getDPSectionModel.
        outputPanel = createOutputPanel();
        add(1, 0, wrapOutputPanel(outputPanel), FormLayout.BOTH_FILL);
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

    /**
     * Subclasses override this to supply a different output panel; this default offers no
     * hyperlink action.
     */
    protected IDEOutputPanel createOutputPanel() {
        return new IDEUserDefinedOutputTransformerPanel(getIdeContext(), getDPSectionModel());
    }
}
