package com.calnolio.lisa.locale.spi;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.spi.UITranslationService}. */
public class UITranslationService {
}
