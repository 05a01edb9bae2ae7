package com.calnolio.lisa.widgets.field.datafield.i18n;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode}. */
public class LocaleNode {
}
