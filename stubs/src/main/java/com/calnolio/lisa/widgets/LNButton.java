package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNButton}. */
public class LNButton extends javax.swing.JButton {
}
