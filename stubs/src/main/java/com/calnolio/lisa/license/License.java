package com.calnolio.lisa.license;

/** Stands in for the framework type {@code com.calnolio.lisa.license.License}. */
public class License {
}
