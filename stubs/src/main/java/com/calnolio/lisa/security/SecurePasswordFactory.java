package com.calnolio.lisa.security;

import java.util.Base64;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurePasswordFactory}.
 * <p>
 * Reads passwords back from their stored text.
 */
public final class SecurePasswordFactory {

	private SecurePasswordFactory() {
	}

	/** @return the password {@link SecurePassword#encode()} wrote, or null for null or empty text */
	public static SecurePassword decode(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return null;
		}
		return new SecurePassword(Password.decodeEntries(Base64.getDecoder().decode(encoded)));
	}
}
