/*
 * Debug tab for pipeline entries. It places a record count input next to the debug switch and
 * shows the "debugData" value in a table report viewer with debug formatting and hyperlink
 * handling. The count label and field are created in createCheckboxComponent and then read in
 * visibilityChanged. visibilityChanged would therefore throw a NullPointerException if it ran
 * before createCheckboxComponent had built them.
 */
package com.calnolio.common.ide.sections.pipeline;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractDebugTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.report.DebugFormatModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.SimpleTableReportViewerDataHyperlinkHandler;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class PipelineDebugTab extends AbstractDebugTab {

    /**
     * The constructor reference gives any holder of the meta info a way to create this tab from an
     * IDE context and a section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = PipelineDebugTab::new;

    private LNLabel rowCountLabel;

    private PanelDataField rowCountField;

    public PipelineDebugTab(IDEContext context, IDEDPSectionModel ideSectionDPModel) {
        // The key passed to the base class is the same "debugData" key that createDataViewer binds
        // the report viewer to.
        super(context, ideSectionDPModel, "debugData");
    }

    @Override
    protected Component createCheckboxComponent(PanelDataField debugEnabledField) {
        InnerFormPanel checkboxPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(checkboxPanel);

        rowCountLabel = LNLabel.createCaption(UIText.DE("Anzahl Datensätze:"));
        // The record count is an Int16 of at least 1, with 1 inclusive, so 0 or a negative count
        // falls outside the constraint. Int16.NIL is passed as the upper bound with false.
        rowCountField = new PanelDataField(getIDEContext(),
                UserDefinedDataType.valueOf(Int16.TYPE, new MinMaxDataConstraint(Int16.valueOf((short) 1), true, (Int16) Int16.NIL, false)));
        rowCountField.setModelAndKey(getDPSectionModel(), "debugRowCount");

        // One row, left to right: the debug switch in column 0, then the count caption and the
        // count field. Only the field stretches horizontally.
        layout.add(0, 0, debugEnabledField, FormAlignment.WEST);
        layout.add(1, 0, rowCountLabel, FormAlignment.WEST);
        layout.add(2, 0, rowCountField, FormAlignment.HORIZONTAL_FILL);

        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        return checkboxPanel;
    }

    @Override
    protected Component createDataViewer() {
        SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
        // The debug format model wraps the viewer's existing format model rather than discarding
        // it.
        reportViewer.setFormatModel(new DebugFormatModel(reportViewer.getFormatModel()));
        reportViewer.setModelAndKey(getDPSectionModel(), "debugData");
        reportViewer.setHyperlinkHandler(new SimpleTableReportViewerDataHyperlinkHandler(getIDEContext()));

        return reportViewer;
    }

    @Override
    protected void visibilityChanged(PropertyChangeEvent evt) {
        super.visibilityChanged(evt);
        // The count label and field are shown only while "debugEnabled" is true, so switching
        // debugging off hides the count input as well. The value is cast to Bool and must not be
        // null, or isTrue throws.
        Bool debugEnabled = (Bool) getDPSectionModel().getValue("debugEnabled");
        rowCountLabel.setVisible(debugEnabled.isTrue());
        rowCountField.setVisible(debugEnabled.isTrue());
    }
}
