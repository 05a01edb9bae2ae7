package com.calnolio.lisa.locale;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.Localizable}: something that shows texts again when the UI language or format changes. */
@FunctionalInterface
public interface Localizable {

	void localeChanged();
}
