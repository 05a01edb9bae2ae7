package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel}. */
public class DefaultTreeSelectionFieldModel extends com.calnolio.lisa.widgets.combobox.AbstractTreeSelectionFieldModel {
}
