package com.calnolio.lisa.report;

/** Stands in for the framework type {@code com.calnolio.lisa.report.SimpleTableReportViewer}. */
public class SimpleTableReportViewer extends javax.swing.JPanel {
}
