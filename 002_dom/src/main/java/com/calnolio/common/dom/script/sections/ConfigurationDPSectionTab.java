/*
 * Fixes the metadata of configuration tabs: a Text.NIL tooltip, a Symbol.NIL symbol, and a tab
 * name that subclasses cannot change because getTabName is final.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for detail panel tabs showing element specific configuration
 * 
 */
public abstract class ConfigurationDPSectionTab extends DOMDPSectionTab {

	protected ConfigurationDPSectionTab() {
	}

	/**
	 * The flag goes straight to DOMDPSectionTab, while the no-argument constructor leaves it to
	 * that superclass.
	 */
	protected ConfigurationDPSectionTab(boolean enableBackgroundInitialization) {
		super(enableBackgroundInitialization);
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	public final Data getTabName() {
		return UIName.DE("Konfiguration");
	}
}
