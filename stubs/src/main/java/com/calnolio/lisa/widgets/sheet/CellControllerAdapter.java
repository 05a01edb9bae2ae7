package com.calnolio.lisa.widgets.sheet;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.CellControllerAdapter}. */
public interface CellControllerAdapter {
}
