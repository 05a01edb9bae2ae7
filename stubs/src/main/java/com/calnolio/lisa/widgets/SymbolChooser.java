package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.SymbolChooser}. */
public class SymbolChooser extends com.calnolio.lisa.widgets.combobox.ListSelectionField<Object> {
}
