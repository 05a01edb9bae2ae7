package com.calnolio.lisa;

/** Stands in for the framework type {@code com.calnolio.lisa.LisaDataUtils}. */
public class LisaDataUtils {
}
