package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.EncryptionUtil}. */
public class EncryptionUtil {
}
