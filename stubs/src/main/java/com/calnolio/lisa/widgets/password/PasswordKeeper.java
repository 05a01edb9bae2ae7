package com.calnolio.lisa.widgets.password;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.password.PasswordKeeper}. */
public interface PasswordKeeper<T> {
}
