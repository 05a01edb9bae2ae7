package com.calnolio.lisa.widgets.button;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNCheckBox}. */
public class LNCheckBox extends javax.swing.JCheckBox {
}
