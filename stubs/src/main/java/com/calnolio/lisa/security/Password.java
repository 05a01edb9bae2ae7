package com.calnolio.lisa.security;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.Password}.
 * <p>
 * A password kept only as PBKDF2 hashes (HMAC-SHA256, random salt) of the secrets it accepts (one or several, e.g. the
 * system's primary and secondary key): it can be checked, not read.
 */
public class Password implements SecurityPassword {

	private static final int SALT_BYTES = 16;
	private static final int HASH_BITS = 256;
	private static final int ITERATIONS = 65536;

	/** One accepted secret: its salt and hash. */
	static final class Entry {
		final byte[] salt;
		final byte[] hash;

		Entry(byte[] salt, byte[] hash) {
			this.salt = salt.clone();
			this.hash = hash.clone();
		}

		static Entry of(char[] secret) {
			byte[] salt = new byte[SALT_BYTES];
			new SecureRandom().nextBytes(salt);
			return new Entry(salt, hash(secret, salt));
		}

		boolean matches(char[] secret) {
			return MessageDigest.isEqual(hash, hash(secret, salt));
		}
	}

	private final List<Entry> entries;

	Password(List<Entry> entries) {
		this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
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

	List<Entry> entries() {
		return entries;
	}

	@Override
	public boolean matches(char[] password) {
		for (Entry entry : entries) {
			if (entry.matches(password)) {
				return true;
			}
		}
		return false;
	}

	/** @return the stored form: the number of accepted secrets, then salt length, salt and hash of each */
	@Override
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(entries.size());
		for (Entry entry : entries) {
			out.write(entry.salt.length);
			out.writeBytes(entry.salt);
			out.write(entry.hash.length);
			out.writeBytes(entry.hash);
		}
		return out.toByteArray();
	}

	/** @return the entries stored by {@link #getEncoded()} */
	static List<Entry> decodeEntries(byte[] encoded) {
		ByteBuffer bytes = ByteBuffer.wrap(encoded);
		int count = Byte.toUnsignedInt(bytes.get());
		List<Entry> entries = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			byte[] salt = new byte[Byte.toUnsignedInt(bytes.get())];
			bytes.get(salt);
			byte[] hash = new byte[Byte.toUnsignedInt(bytes.get())];
			bytes.get(hash);
			entries.add(new Entry(salt, hash));
		}
		if (bytes.hasRemaining() || entries.isEmpty()) {
			throw new IllegalArgumentException("not a stored password");
		}
		return entries;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Password && Arrays.equals(((Password) o).getEncoded(), getEncoded());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncoded());
	}
}
