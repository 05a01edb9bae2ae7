package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.LNFormattedTextField}. */
public class LNFormattedTextField extends javax.swing.JFormattedTextField {
}
