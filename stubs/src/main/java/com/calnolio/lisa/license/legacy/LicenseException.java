package com.calnolio.lisa.license.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.license.legacy.LicenseException}. */
public class LicenseException extends java.lang.RuntimeException {
}
