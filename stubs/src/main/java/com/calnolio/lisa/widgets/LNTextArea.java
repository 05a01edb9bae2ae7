package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNTextArea}. */
public class LNTextArea extends javax.swing.JTextArea {
}
