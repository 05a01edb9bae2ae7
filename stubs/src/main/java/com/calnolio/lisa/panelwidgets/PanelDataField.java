package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDataField}. */
public class PanelDataField extends javax.swing.JPanel {
}
