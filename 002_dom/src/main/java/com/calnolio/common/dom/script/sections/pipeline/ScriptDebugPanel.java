/*
 * Builds the debug area of a script section and binds its widgets to the section model. The
 * checkbox is bound to "isDebug", the row-count field to "debugRowCount" and the table viewer to
 * "debugData". A listener on "isDebug" re-runs updateVisibility. That method shows the row-count
 * controls only while the box is ticked, and shows the table only when the model's "showDebugData"
 * is also true. A selection listener on the table writes the sum of the selected numeric cells
 * into a label below it.
 */
package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.report.DebugFormatModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.FormattedFloat64;
import ln.base_data.text.Text;
import ln.base_util.Util;

public class ScriptDebugPanel extends InnerFormPanel {
    private final PanelCheckBox debugCheckBox = new PanelCheckBox(UIText.DE("Debug-Modus aktivieren"));

    private final LNLabel rowCountLabel = LNLabel.createCaption(UIText.DE("Anzahl Datensätze:"));
    /**
     * Starts at DEFAULT_ROW_COUNT (500) and is bounded from 1 to MAX_ROW_COUNT (100000); the
     * static constants are usable here although they are declared further down.
     */
    private final PanelNaturalFormattedNumberField rowCountField = new PanelNaturalFormattedNumberField(new NaturalFormattedNumber(DEFAULT_ROW_COUNT, false), 1.0d, MAX_ROW_COUNT);
    private final SimpleTableReportViewer debugDataViewer = new SimpleTableReportViewer();

    private final LNLabel sumLabel = new LNLabel();

    // shows the sum of all selected numeric cells when more than one is selected
    private LNTableSelectionListener selectionListener = new LNTableSelectionListener() {
        @Override
        public void selectionWillChange(LNTableSelectionEvent event) {

        }

        // Recomputes the label on every selection change by walking the viewer's current selection
        // rather than the cells carried by the event.
        @Override
        public void selectionChanged(LNTableSelectionEvent e) {
            // A single selected cell never shows a sum, even if it holds a number.
            if (e.getNewSelection().isSingleCellSelected()) {
                sumLabel.setText(Text.NIL);
            } else {
                LNTableSelection.CellIterator cellIterator = debugDataViewer.getSelectedCellIterator();
                double sum = 0;
                int count = 0;
                while (cellIterator.hasNext()) {
                    LNTableCell cell = (LNTableCell) cellIterator.next();
                    // Cells with a negative row or column index are skipped, so only non-negative
                    // index pairs are passed to getDataItem.
                    if (cell.getRow() >= 0 && cell.getColumn() >= 0) {
                        Object o = debugDataViewer.getDataItem(cell.getRow(), cell.getColumn());
                        // Non-numeric values are ignored and do not count towards the total.
                        if (o instanceof Number) {
                            sum += ((Number) o).doubleValue();
                            count++;
                        }
                    }
                }
                // At least two numeric cells are needed. For example, selecting 3, 4.5 and a text
                // cell gives count 2 and sum 7.5, which is shown. Selecting 3 and a text cell
                // gives count 1, and the label is cleared.
                if (count > 1) {
                    sumLabel.setText(UIText.textDE("Summe = %1")
                            .param("%1", FormattedFloat64.valueOf(sum, 0, true)).build());
                } else {
                    sumLabel.setText(Text.NIL);
                }
            }
        }
    };

    private static final int DEFAULT_ROW_COUNT = 500;
    private static final int MAX_ROW_COUNT = 100000;

    private final DOMDPSectionModel model;

    public ScriptDebugPanel(DOMDPSectionModel model) {
        this.model = model;

        // The two-way bindings make the model the source of the checkbox state and row count.
        debugCheckBox.setModelAndKey(model, "isDebug");
        rowCountField.setModelAndKey(model, "debugRowCount");

        // Wraps the viewer's current format model, so it must run before the data binding hands
        // rows to the viewer.
        debugDataViewer.setFormatModel(new DebugFormatModel(debugDataViewer.getFormatModel()));
        debugDataViewer.setModelAndKey(model, "debugData");

        PropertyChangeListener showPanelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (Util.equals(e.getPropertyName(), "isDebug")) {
                    updateVisibility();
                }
            }
        };
        // Only "isDebug" changes trigger a refresh; a later change to "showDebugData" alone does
        // not update the table's visibility.
        model.getPropertyChangeFacade().addPropertyChangeListener("isDebug", showPanelListener);

        buildLayout();
    }

    public void kill() {
    }

    private void buildLayout() {
        InnerFormPanel configPart = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(configPart);
        formLayout.add(0, 0, debugCheckBox);
        formLayout.add(1, 0, rowCountLabel, FormLayout.LABEL_WEST);
        formLayout.add(2, 0, rowCountField);

        FormLayout mainLayout = FormLayout.createEmbeddedDefault(this);
        mainLayout.add(0, 0, configPart, FormPanel.HORIZONTAL_FILL);
        mainLayout.add(0, 1, debugDataViewer);
        mainLayout.add(0, 2, sumLabel);

        mainLayout.setRowToCrunchIfNecessary(debugDataViewer, 50);

        debugDataViewer.addSelectionListener(selectionListener);
        sumLabel.setText(Text.NIL);


        // Gives the checkbox the number field's preferred height so the two line up in the same
        // row of the config part.
        debugCheckBox.setPreferredSize(new Dimension(debugCheckBox.getPreferredSize().width, rowCountField.getPreferredSize().height));

        mainLayout.setHorizontalGapBefore(1, FormGap.GAP_BETWEEN_COLUMNS);

        // Sets the initial visibility from the bound checkbox state, because the listener fires
        // only on later changes.
        updateVisibility();
    }

    private void updateVisibility() {
        boolean checked = debugCheckBox.isSelected();
        rowCountLabel.setVisible(checked);
        rowCountField.setVisible(checked);
        // The cast unboxes model.get("showDebugData"), so the model must hold a non-null Boolean
        // under that key whenever the box is ticked.
        debugDataViewer.setVisible(checked && (Boolean)model.get("showDebugData"));
    }
}
