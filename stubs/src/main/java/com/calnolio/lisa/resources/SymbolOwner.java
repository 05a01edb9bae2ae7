package com.calnolio.lisa.resources;

/** Stands in for the framework type {@code com.calnolio.lisa.resources.SymbolOwner}. */
public interface SymbolOwner {
}
