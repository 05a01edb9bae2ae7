/*
 * Gives reconciliation detail panel tabs common defaults: no symbol, an empty tooltip and a kill
 * step that does nothing, so subclasses inherit these instead of overriding each one.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for reconciliation detail panel tabs.
 * 
 */
abstract class ReconciliationDPSectionTabBase extends DOMDPSectionTab {

	private static final long serialVersionUID = 4414588293113013757L;

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @NotNull
    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

	@Override
	protected void kill() {
		// nop
	}
}
