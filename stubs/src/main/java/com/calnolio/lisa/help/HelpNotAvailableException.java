package com.calnolio.lisa.help;

/** Stands in for the framework type {@code com.calnolio.lisa.help.HelpNotAvailableException}. */
public class HelpNotAvailableException extends java.lang.RuntimeException {
}
