package com.calnolio.lisa.widgets.scroll;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.scroll.LNScrollPane}. */
public abstract class LNScrollPane extends javax.swing.JScrollPane {
}
