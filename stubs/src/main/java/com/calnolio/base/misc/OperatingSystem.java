package com.calnolio.base.misc;

/** Stands in for the framework type {@code com.calnolio.base.misc.OperatingSystem}: the operating system the JVM runs on. */
public enum OperatingSystem {
	WINDOWS, MAC_OS, LINUX, OTHER;

	/** The current operating system, from {@code os.name}. */
	public static OperatingSystem get() {
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows")) {
			return WINDOWS;
		}
		if (name.startsWith("mac")) {
			return MAC_OS;
		}
		return name.contains("linux") ? LINUX : OTHER;
	}
}
