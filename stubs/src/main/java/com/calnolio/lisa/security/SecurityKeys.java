package com.calnolio.lisa.security;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.prefs.Preferences;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurityKeys}.
 * <p>
 * The system's own secrets, by role. The maker's built-in secrets are not known; each installation has its own: the
 * system property {@code lisa.security.<name>} when set, otherwise a random secret made on first use and kept in the
 * user's preferences.
 */
public enum SecurityKeys {
	/** The key system passwords are made for. */
	PRIMARY,
	/** The second key system passwords also accept. */
	SECONDARY,
	/** The password documents get when nobody set one. */
	DEFAULT_PASSWORD;

	private static final int SECRET_BYTES = 32;

	/** @return the secret of this key */
	char[] secret() {
		String fromProperty = System.getProperty("lisa.security." + name().toLowerCase(java.util.Locale.ROOT));
		if (fromProperty != null && !fromProperty.isEmpty()) {
			return fromProperty.toCharArray();
		}
		Preferences preferences = Preferences.userNodeForPackage(SecurityKeys.class);
		synchronized (SecurityKeys.class) {
			String stored = preferences.get(name(), null);
			if (stored == null) {
				byte[] random = new byte[SECRET_BYTES];
				new SecureRandom().nextBytes(random);
				stored = Base64.getEncoder().encodeToString(random);
				preferences.put(name(), stored);
			}
			return stored.toCharArray();
		}
	}
}
