package com.calnolio.lisa.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurityUtil}.
 * <p>
 * Makes passwords of the system's keys.
 */
public final class SecurityUtil {

	private SecurityUtil() {
	}

	/** @return a password that accepts the secret of each of {@code keys} */
	public static SecurePassword createPassword(SecurityKeys... keys) {
		List<Password.Entry> entries = new ArrayList<>();
		for (SecurityKeys key : keys) {
			entries.add(Password.Entry.of(key.secret()));
		}
		return new SecurePassword(entries);
	}

	/** @return the secret of {@code key} as (salted, hashed) password */
	public static SecurePassword encrypt(SecurityKeys key) {
		return createPassword(key);
	}
}
