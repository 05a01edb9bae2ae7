package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPanel}. */
public class LNPanel extends javax.swing.JPanel {
}
