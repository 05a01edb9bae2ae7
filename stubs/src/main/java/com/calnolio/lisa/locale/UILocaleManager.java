package com.calnolio.lisa.locale;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.UILocaleManager}. */
public class UILocaleManager {
}
