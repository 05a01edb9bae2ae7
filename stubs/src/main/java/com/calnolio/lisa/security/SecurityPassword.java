package com.calnolio.lisa.security;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurityPassword}.
 * <p>
 * A password kept only as salted hash: it can be checked, not read.
 */
public interface SecurityPassword {

	/** @return whether {@code password} is this password */
	boolean matches(char[] password);

	/** @return whether the secret of {@code key} is this password */
	default boolean matches(SecurityKeys key) {
		return matches(key.secret());
	}

	/** @return the stored form (salt and hash) */
	byte[] getEncoded();
}
