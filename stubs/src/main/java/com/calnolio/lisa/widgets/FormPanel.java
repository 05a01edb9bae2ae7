package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.FormPanel}. */
public class FormPanel extends javax.swing.JPanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.FormPanel.FormPanelType}. */
	public enum FormPanelType {
		BORDER_SUB_FORM_PANEL, GENERAL_PANEL, SUB_FORM_PANEL;
	}
}
