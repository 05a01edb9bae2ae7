package com.calnolio.lisa.security;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.security.Password}.
 * <p>
 * A password that accepts any of several secrets (e.g. the system's primary and secondary key).
 */
public class Password implements SecurityPassword {

	private final List<SecurePassword> accepted;

	Password(List<SecurePassword> accepted) {
		this.accepted = Collections.unmodifiableList(new ArrayList<>(accepted));
	}

	@Override
	public boolean matches(char[] password) {
		for (SecurePassword p : accepted) {
			if (p.matches(password)) {
				return true;
			}
		}
		return false;
	}

	/** @return the stored forms of the accepted secrets, one after the other */
	@Override
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (SecurePassword p : accepted) {
			byte[] encoded = p.getEncoded();
			out.write(encoded.length);
			out.writeBytes(encoded);
		}
		return out.toByteArray();
	}
}
