package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.LNComboBoxModel}. */
public class LNComboBoxModel {
}
