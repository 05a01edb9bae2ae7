package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTable}. */
public class LNTreeTable extends javax.swing.JTable implements com.calnolio.lisa.util.print.PrintableComponent {
}
