package com.calnolio.lib.platform;

/** Stands in for the framework type {@code com.calnolio.lib.platform.PlatformUtil}. */
public class PlatformUtil {
}
