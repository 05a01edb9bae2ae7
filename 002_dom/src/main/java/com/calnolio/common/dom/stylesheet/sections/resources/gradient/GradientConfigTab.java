/*
 * Detail panel tab that hosts a single, always editable GradientConfigPanel for the section
 * model's gradient. The panel fills the tab through an embedded form layout, and the tab has no
 * symbol and no tooltip.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class GradientConfigTab extends DOMDPSectionTab {

    public GradientConfigTab(DOMUIContext uiContext, DOMDPSectionModel model) {
        // Passing true makes the panel editable whatever the surrounding mode is.
        addPanel(new GradientConfigPanel(uiContext, model, true));
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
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

    }

    private void addPanel(GradientConfigPanel panel) {
        // The panel sits in the only cell, so it occupies the whole tab.
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, panel);
    }
}
