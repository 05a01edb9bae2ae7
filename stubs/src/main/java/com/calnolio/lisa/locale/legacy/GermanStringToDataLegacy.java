package com.calnolio.lisa.locale.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy}. */
public class GermanStringToDataLegacy {
}
