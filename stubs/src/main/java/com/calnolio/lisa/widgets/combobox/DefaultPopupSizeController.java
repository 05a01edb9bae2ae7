package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController}. */
public class DefaultPopupSizeController {
}
