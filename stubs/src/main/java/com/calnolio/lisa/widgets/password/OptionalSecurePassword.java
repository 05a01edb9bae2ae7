package com.calnolio.lisa.widgets.password;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.password.OptionalSecurePassword}. */
public class OptionalSecurePassword {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.password.OptionalSecurePassword.PasswordStateListener}. */
	public interface PasswordStateListener {
	}
}
