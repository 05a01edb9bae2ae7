package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionField}. */
public class TreeSelectionField extends javax.swing.JComboBox<Object> {
}
