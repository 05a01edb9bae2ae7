package com.calnolio.lisa.security;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.SecurePassword}.
 * <p>
 * A {@link Password} that can be stored as text: {@link #encode()} gives it, {@link SecurePasswordFactory#decode(String)}
 * reads it back.
 */
public class SecurePassword extends Password {

	SecurePassword(List<Entry> entries) {
		super(entries);
	}

	/** @return the password {@code password} (whose characters are cleared) */
	public static SecurePassword create(char[] password) {
		try {
			return new SecurePassword(List.of(Entry.of(password)));
		} finally {
			Arrays.fill(password, '\0');
		}
	}

	/** @return the storable text of the password */
	public String encode() {
		return Base64.getEncoder().encodeToString(getEncoded());
	}
}
