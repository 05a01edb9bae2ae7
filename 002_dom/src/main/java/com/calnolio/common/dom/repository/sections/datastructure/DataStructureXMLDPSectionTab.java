/*
 * Provides a detail-panel tab titled XML that shows the section model's xmlRepresentation value in
 * an XML syntax text area. The text area is created from the UI context's window and the model,
 * then set to fill the tab. The tab has no symbol or tooltip and does nothing when killed.
 */
package com.calnolio.common.dom.repository.sections.datastructure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.textarea.PanelSyntaxTextArea;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DataStructureXMLDPSectionTab extends DOMDPSectionTab {

    private final PanelSyntaxTextArea lnTextArea;

    public DataStructureXMLDPSectionTab(final DOMUIContext uiContext, final DOMDPSectionModel model) {
        this.lnTextArea = new PanelSyntaxTextArea(SyntaxTextAreaType.XML, uiContext.getXWindow(), model,
                                                  "xmlRepresentation"); //NON-NLS$NON-NLS
        this.initLayout();
    }

    @Override
    public Data getTabName() {
        return (Data) Text.valueOf("XML"); //NON-NLS$NON-NLS
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return (Data) Text.NIL;
    }

    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
        // The text area is set unusable whatever value is passed in, so it stays unusable even
        // when the tab itself is made usable.
        lnTextArea.setUsable(false);
    }

    @Override
    protected void kill() {
    }

    private void initLayout() {
        this.add(0, 0, this.lnTextArea, FormAlignment.BOTH_FILL);
        this.addRowToFillIfSpaceAvailable(0);
        this.addColToFillIfSpaceAvailable(0);
    }
}
