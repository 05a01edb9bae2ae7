package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.RowFormatChooser}. */
public class RowFormatChooser extends com.calnolio.lisa.widgets.combobox.ListSelectionField<Object> {
}
