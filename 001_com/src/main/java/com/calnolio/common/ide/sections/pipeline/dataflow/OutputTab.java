package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import ln.base_data.i18n.UIText;

/**
 * Output tab without an action to generate the output format
 */
public class OutputTab extends AbstractOutputProviderTab {

    /**
     * This tabs meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = OutputTab::new;

    /**
     * No user action is passed, so the panel offers no way to generate the output format.
     */
    public OutputTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Ausgabe"), null);
    }

    @Override
    public void activate() {
        //nothing to do
    }

    @Override
    public void deactivate() {
        //nothing to do
    }
}
