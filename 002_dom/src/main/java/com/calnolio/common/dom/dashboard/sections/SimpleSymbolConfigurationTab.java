/*
 * Builds a detail-panel tab whose only content is a scrollable form with a "Symbol:" caption and a
 * symbol chooser. The chooser is bound to the section model under "keyIconId" and starts with the
 * symbol passed to the constructor. The tab reports a fixed German tab name and empty values for
 * its symbol and tooltip. Calling kill deactivates the chooser through the inner panel.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Tab name is "Konfiguration"
 * contains common symbol configurations panels:
 * <li>Symbol
 */
public class SimpleSymbolConfigurationTab extends DOMDPSectionTab
{
    /**
     * Kept so that kill can reach the chooser, which the panel creates and owns.
     */
    private final SymbolChooserPanel symbolPanel;

    public SimpleSymbolConfigurationTab(DOMUIContext context, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options options, Symbol domSymbol)
    {
        symbolPanel = new SymbolChooserPanel(dpSectionModel, domSymbol);
        symbolPanel.setScrollableTracksViewPortWidth(false);
        LNScrollPane pane = LNScrollPane.create(symbolPanel);
        // The scroll pane fills cell 0,0 in both directions, and column 0 and row 0 are the ones
        // told to take any extra space, so the pane grows with the whole tab.
        getFormLayout().add(0, 0, pane, FormLayout.BOTH_FILL);
        getFormLayout().addColumnToFillIfSpaceAvailable(0);
        getFormLayout().addRowToFillIfSpaceAvailable(0);
    }

    @Override
    @NotNull
    public Data getTabName()
    {
        return UIText.DE("Konfiguration");
    }

    @Override
    @NotNull
    public Symbol getSymbol()
    {
        // No symbol is shown for this tab, so NIL is returned.
        return Symbol.NIL;
    }

    @Override
    @NotNull
    protected Data getTooltip()
    {
        return Text.NIL;
    }

    @Override
    protected void kill()
    {
        // Deactivates the symbol chooser. Nothing else in the tab is released here.
        symbolPanel.kill();
    }

    private static class SymbolChooserPanel extends InnerFormPanel implements Usable
    {
        private static final long serialVersionUID = 3911294669785784288L;

        private final LNLabel symbolLabel = LNLabel.createCaption(UIText.DE("Symbol:"));
        private SymbolChooser symbolChooser;
        /**
         * Only stored by setUsable and returned by isUsable; no other code in the panel reads it.
         */
        private boolean usable = true;

        public SymbolChooserPanel(DOMDPSectionModel dpSectionModel, Symbol domSymbol)
        {
            // The chooser reads and writes the section model under "keyIconId", so a choice made
            // here updates that model entry.
            symbolChooser = new SymbolChooser((byte) 3, dpSectionModel, "keyIconId");
            // Preselects the given symbol before buildLayout adds the chooser to the form.
            symbolChooser.setSelectedSymbol(domSymbol);
            buildLayout();
        }

        public void kill()
        {
            symbolChooser.deactivate();
        }

        @Override
        public void setUsable(boolean usable)
        {
            this.usable = usable;
        }

        @Override
        public boolean isUsable()
        {
            return this.usable;
        }

        private void buildLayout()
        {
            FormLayout layout = FormLayout.createEmbeddedDefault(this);
            // The label sits in column 0 of row 1, and the chooser spans two columns (1 and 2) of
            // that same row.
            layout.add(0, 1, symbolLabel, FormAlignment.LABEL_WEST);
            layout.add(1, 1, 2, 1, symbolChooser);
        }
    }
}
