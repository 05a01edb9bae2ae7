package com.calnolio.lisa.util.interrupt;

/** Stands in for the framework type {@code com.calnolio.lisa.util.interrupt.UserAbortedException}. */
public class UserAbortedException extends java.lang.RuntimeException {
}
