package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDayField}. */
public class PanelDayField extends javax.swing.JPanel implements ln.ui_x.XComponent {
}
