package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel}. */
public class DefaultLNComboBoxModel<T> extends com.calnolio.lisa.widgets.combobox.LNComboBoxModel {
}
