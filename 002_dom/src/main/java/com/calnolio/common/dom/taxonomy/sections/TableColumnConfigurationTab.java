/*
 * Configuration tab for table column elements: it shows a TableColumnDataTypePanel inside a scroll
 * pane that fills the tab, and passes kill on to that panel.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.widgets.TableColumnDataTypePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * "Konfiguration" {@link DOMDPSectionTab} for table column elements.
 *
 */
public class TableColumnConfigurationTab extends DOMDPSectionTab {

    private static final long serialVersionUID = -2424085285425444088L;

    private final TableColumnDataTypePanel dataTypePanel;

    TableColumnConfigurationTab(final DOMUIContext context, final TableColumnElementPanelModel model, final DOMGUIController.Mode mode) {
        dataTypePanel = new TableColumnDataTypePanel(context, model, mode);
        // The panel is not forced to the viewport width, so a wide panel scrolls horizontally
        // instead of being squeezed.
        dataTypePanel.setScrollableTracksViewPortWidth(false);
        final LNScrollPane scrollPane = LNScrollPane.create(dataTypePanel);
        getFormLayout().add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        // Marking both the column and the row as fill lets the scroll pane take all spare space of
        // the tab.
        getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
        getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

    @Override
    protected void kill() {
        // Disposing the tab kills the data type panel, the tab's only child with its own cleanup.
        dataTypePanel.kill();
    }

}
