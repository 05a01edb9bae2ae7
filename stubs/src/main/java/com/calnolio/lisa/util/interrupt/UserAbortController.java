package com.calnolio.lisa.util.interrupt;

/** Stands in for the framework type {@code com.calnolio.lisa.util.interrupt.UserAbortController}. */
public class UserAbortController {
}
