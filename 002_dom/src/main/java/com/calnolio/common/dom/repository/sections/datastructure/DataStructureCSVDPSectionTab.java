/*
 * Provides a detail-panel tab titled CSV that shows the section model's csvRepresentation value in
 * a table viewer. The constructor stores the model and lays out the viewer at once, so the model
 * must be passed in ready to use. The tab has no symbol or tooltip and does nothing when killed.
 */
package com.calnolio.common.dom.repository.sections.datastructure;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DataStructureCSVDPSectionTab extends DOMDPSectionTab {

    private final DOMDPSectionModel model;

    public DataStructureCSVDPSectionTab(final DOMDPSectionModel model) {
        this.model = model;
        this.initLayout();
    }

    @Override
    public Data getTabName() {
        return (Data) UIName.DE("CSV"); //NON-NLS$NON-NLS
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected void kill() {
    }

    @Override
    protected Data getTooltip() {
        return (Data) Text.NIL;
    }

    private void initLayout() {
        final SimpleTableReportViewer simpleTableReportViewer = new SimpleTableReportViewer();
        // The viewer reads its content from this model key, the same key DataStructureDPSection
        // passes to the fields panel as a property key.
        simpleTableReportViewer.setModelAndKey(this.model, "csvRepresentation"); //NON-NLS$NON-NLS
        this.add(0, 1, simpleTableReportViewer, FormLayout.BOTH_FILL);
        this.addColToFillIfSpaceAvailable(simpleTableReportViewer);
        this.addRowToFillIfSpaceAvailable(simpleTableReportViewer);
    }
}
