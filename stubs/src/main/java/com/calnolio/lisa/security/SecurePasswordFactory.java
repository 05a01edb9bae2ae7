package com.calnolio.lisa.security;

import java.nio.ByteBuffer;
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
		ByteBuffer bytes = ByteBuffer.wrap(Base64.getDecoder().decode(encoded));
		int saltLength = bytes.get();
		if (saltLength <= 0 || saltLength >= bytes.remaining()) {
			throw new IllegalArgumentException("not a stored password");
		}
		byte[] salt = new byte[saltLength];
		bytes.get(salt);
		byte[] hash = new byte[bytes.remaining()];
		bytes.get(hash);
		return new SecurePassword(salt, hash);
	}
}
