package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNLabel}. */
public class LNLabel extends javax.swing.JLabel {
}
