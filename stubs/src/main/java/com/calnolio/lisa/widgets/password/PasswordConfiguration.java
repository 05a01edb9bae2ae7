package com.calnolio.lisa.widgets.password;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.PasswordConfiguration}: whether
 * a password was decided on (set, or deliberately left empty) or not yet.
 */
public enum PasswordConfiguration {
	DEFINED, UNDEFINED;
}
