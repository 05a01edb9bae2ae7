/*
 * Tab that shows a pipeline entry's output columns, taken from the "outputMetaDataAsList" key, in
 * one output panel that fills the tab. Activation and deactivation are passed on to that panel.
 * shouldSetUsable answers false for every request, so no component is made usable through this
 * callback.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

@SuppressWarnings("unused")
public class FixedOutputTab extends AbstractIDEDetailPanelTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FixedOutputTab::new;

    private final IDEOutputPanel outputPanel;


    public FixedOutputTab(IDEContext ideContext, IDEDPSectionModel ideSectionDPModel) {
        super(ideContext, ideSectionDPModel, UIText.DE("Ausgabe"));

        this.outputPanel = new IDEOutputPanel(ideContext, ideSectionDPModel, "outputMetaDataAsList");
        // Text.NIL is passed as the row caption, and the output panel fills both directions and
        // takes the row's spare space.
        addFillableRow(Text.NIL, outputPanel, FormAlignment.BOTH_FILL);
    }

    @Override
    public void activate() {
        outputPanel.activate();
    }

    @Override
    public void deactivate() {
        outputPanel.deactivate();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean propagatedUsability) {
        return false;
    }

}
