package com.calnolio.base.misc;

/** Stands in for the framework type {@code com.calnolio.base.misc.OperatingSystem}. */
public class OperatingSystem {
}
