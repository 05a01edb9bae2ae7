/*
 * Adds a tab titled "CSV" to a detail panel. The tab shows the section model's
 * "dataStructureCSVRepresentation" value in a table report viewer. The viewer is created and
 * placed once, in the constructor. activate and deactivate do no work, so showing or hiding the
 * tab changes nothing in it.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.text.Text;

public class CSVRepresentationTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CSVRepresentationTab::new;

  /**
   * Creates a new {@link CSVRepresentationTab}.
   */
  public CSVRepresentationTab(IDEContext context, IDEDPSectionModel sectionModel) {
    super(context, sectionModel, Text.valueOf("CSV"));
    addReportViewer();
  }

  @Override
  public void activate() {
    // nothing to do
  }

  @Override
  public void deactivate() {
    // nothing to do
  }

  private void addReportViewer() {
    SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    reportViewer.setModelAndKey(getDPSectionModel(), "dataStructureCSVRepresentation");
    // The row has no label and fills the tab in both directions.
    addFillableRow(Text.NIL, reportViewer, FormLayout.BOTH_FILL);
  }
}
