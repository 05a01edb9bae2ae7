package com.calnolio.lisa.widgets.button;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNRadioButton}. */
public class LNRadioButton extends javax.swing.JRadioButton {
}
