/*
 * Builds the detail section for a collection element. In detail-panel mode it adds a "Werte" tab,
 * which shows the collected values as a table report read from the "report" key of the section
 * model. It also adds a link in the general panel that clears those values. Clicking the link
 * resets the values on the current node, fires "report" so the viewer reloads, and blanks the
 * selection total. Inside the tab, selecting more than one cell shows the sum of the numeric
 * cells.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.properties.CollectionElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.FormattedFloat64;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectionElementDPSection extends DefaultDOMDPSection implements ActionListener {

  /**
   * Added and wired up only in detail-panel mode, so actionPerformed can only be reached when
   * valuesTab exists.
   */
  private final LNHyperlink resetLink = new LNHyperlink(UIText.DE("Werte jetzt löschen"));
  /**
   * Stays null unless mode.isDPSection() is true.
   */
  private ReportValuesTab valuesTab = null;
  private final DOMDPSectionModel model;

  public CollectionElementDPSection(
      final DOMUIContext context,
      final DOMDPSectionModel model,
      final DOMGUIController.Mode mode,
      final DOMGUIController.Options... options) {
    super(context, model, HelpID.create("ScriptDesigner.CollectionElement"), mode, options);
    this.model = model;

    if (mode.isDPSection()) {
      addGeneralPanelRow(LNLabel.createCaption(Text.NIL), FormAlignment.WEST, resetLink, FormAlignment.WEST);
      this.valuesTab = new ReportValuesTab();
      insertTab(0, valuesTab);
      resetLink.addActionListener(this);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The order matters: the values are reset first, so that the "report" event makes the viewer
    // reload the now empty report. The old sum is then cleared, since the cells it was computed
    // from are gone.
    if (e.getSource() == resetLink) {
      ((CollectionElement) model.getCurrentNode()).resetValues();
      model.firePropertyChange("report");
      valuesTab.clearSummary();
    }
  }

  private class ReportValuesTab extends DOMDPSectionTab {
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    private final LNLabel summaryLabel = new LNLabel();
    /**
     * The total is recomputed only after a selection change. Nothing is done before the change.
     */
    private LNTableSelectionListener selectionListener =
        new LNTableSelectionListener() {
          @Override
          public void selectionWillChange(@NotNull LNTableSelectionEvent event) {
            // Nothing to do
          }

          @Override
          public void selectionChanged(@Nullable LNTableSelectionEvent event) {
            // A null event leaves the label as it is.
            if (null != event) {
              // A single cell needs no total, so the label is cleared.
              if (event.getNewSelection().isSingleCellSelected()) {
                summaryLabel.setText(Text.NIL);
              } else {
                LNTableSelection.CellIterator it = reportViewer.getSelectedCellIterator();
                double sum = 0.0;
                int count = 0;
                while (it.hasNext()) {
                  LNTableCell c = it.next();
                  // Cells with a negative row or column index are skipped. Only Number values are
                  // summed, and text or empty cells are ignored.
                  if (c.getRow() >= 0 && c.getColumn() >= 0) {
                    Object o = reportViewer.getDataItem(c.getRow(), c.getColumn());
                    if (o instanceof Number) {
                      sum += ((Number) o).doubleValue();
                      ++count;
                    }
                  }
                }

                // Counts only the numeric cells. For example, cells holding 2, 3.5 and "x" give
                // count 2 and show the sum 5.5. A number selected with one text cell gives count
                // 1, and the label is cleared.
                if (count > 1) {
                summaryLabel.setText(
                    UIText.textDE("Summe = %1")
                        .param("%1", FormattedFloat64.valueOf(sum, 0, true))
                        .build());
              } else {
                summaryLabel.setText(Text.NIL);
              }
            }
          }
        }
      };

    private ReportValuesTab() {
      super();
      // Binds the viewer to the "report" key, the same key that actionPerformed fires after a
      // reset.
      this.reportViewer.setModelAndKey(model, "report");
      this.reportViewer.addSelectionListener(selectionListener);
      add(0, 0, reportViewer, FormAlignment.HORIZONTAL_FILL);
      add(0, 1, summaryLabel);
      // The report widens to fill spare width, while the summary label keeps its natural size
      // below it.
      addColToFillIfSpaceAvailable(reportViewer);
    }

    @Override
    public Data getTabName() {
      return UIText.DE("Werte");
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
      return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
      return Text.NIL;
    }

    @Override
    protected void kill() {
      // Nothing to do.
    }

    private void clearSummary() {
      summaryLabel.setText(Text.NIL);
    }
  }
}
