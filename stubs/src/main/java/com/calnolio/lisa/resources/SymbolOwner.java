package com.calnolio.lisa.resources;

import ln.base_data.other.Symbol;

/** Stands in for the framework type {@code com.calnolio.lisa.resources.SymbolOwner}: something shown with an icon. */
public interface SymbolOwner {
	Symbol getSymbol();
}
