package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.ListSelectionField}. */
public class ListSelectionField<T> extends javax.swing.JComboBox<Object> {
}
