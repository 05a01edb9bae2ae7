package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import ln.base_data.i18n.UIText;

/**
 * Output tab of the CSV file provider: the columns read from the file are defined by the user.
 */
public class CSVProviderOutputTab extends AbstractOutputProviderTab {

    /**
     * This tabs meta info object
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CSVProviderOutputTab::new;

    /**
     * Created through TAB_META_INFO. Only the caption "Ausgabe" is set here; the tab's content
     * comes from AbstractOutputProviderTab.
     */
    public CSVProviderOutputTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Ausgabe"), null);
    }
}
