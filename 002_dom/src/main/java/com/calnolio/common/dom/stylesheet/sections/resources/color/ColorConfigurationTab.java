/*
 * Detail-panel tab named "Konfiguration", without symbol or tooltip, whose only content is a
 * ColorConfigurationPanel filling the whole tab. Closing the tab forwards kill to the panel so its
 * model listeners are detached.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.color;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ColorConfigurationTab extends DOMDPSectionTab {

    private final ColorConfigurationPanel panel;

    public ColorConfigurationTab(DOMUIContext uiContext, DOMDPSectionModel model) {
        panel = new ColorConfigurationPanel(uiContext, model);

        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0,0, panel, FormAlignment.BOTH_FILL);
        // A weight of 0.0 for the last column and row keeps extra space from being handed to the
        // panel's cell.
        layout.setLastColumnToFillIfSpaceAvailable(0.0);
        layout.setLastRowToFillIfSpaceAvailable(0.0);
    }

    @Override
    public Data getTabName() {
        return UIName.DE("Konfiguration");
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
        panel.kill();
    }
}
