package com.calnolio.lisa.security;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurePassword}.
 * <p>
 * One password as PBKDF2 hash (HMAC-SHA256) with a random salt. {@link #encode()} gives its storable text,
 * {@link SecurePasswordFactory#decode(String)} reads it back.
 */
public class SecurePassword implements SecurityPassword {

	private static final int SALT_BYTES = 16;
	private static final int HASH_BITS = 256;
	private static final int ITERATIONS = 65536;

	private final byte[] salt;
	private final byte[] hash;

	SecurePassword(byte[] salt, byte[] hash) {
		this.salt = salt.clone();
		this.hash = hash.clone();
	}

	/** @return the password {@code password} (which is cleared) */
	public static SecurePassword create(char[] password) {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		try {
			return new SecurePassword(salt, hash(password, salt));
		} finally {
			Arrays.fill(password, '\0');
		}
	}

	static byte[] hash(char[] password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, HASH_BITS);
			try {
				return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			} finally {
				spec.clearPassword();
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("PBKDF2 is not available", e);
		}
	}

	@Override
	public boolean matches(char[] password) {
		return MessageDigest.isEqual(hash, hash(password, salt));
	}

	@Override
	public byte[] getEncoded() {
		return ByteBuffer.allocate(1 + salt.length + hash.length).put((byte) salt.length).put(salt).put(hash).array();
	}

	/** @return the storable text of the password */
	public String encode() {
		return Base64.getEncoder().encodeToString(getEncoded());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SecurePassword && Arrays.equals(((SecurePassword) o).salt, salt)
				&& Arrays.equals(((SecurePassword) o).hash, hash);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(hash);
	}
}
