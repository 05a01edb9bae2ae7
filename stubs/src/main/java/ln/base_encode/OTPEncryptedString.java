package ln.base_encode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stands in for the framework type {@code ln.base_encode.OTPEncryptedString}: holds a secret (a password) in memory only
 * encrypted with a one-time pad that is drawn anew on every {@link #set}; {@link #get} gives the plain text back.
 */
public class OTPEncryptedString {

	private static final SecureRandom RANDOM = new SecureRandom();

	private byte[] pad;
	private byte[] cipher;

	/** Holds no secret (null). */
	public OTPEncryptedString() {
	}

	public OTPEncryptedString(String secret) {
		set(secret);
	}

	/** The plain text, or null if none is set. */
	public synchronized String get() {
		if (cipher == null) {
			return null;
		}
		byte[] plain = new byte[cipher.length];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) (cipher[i] ^ pad[i]);
		}
		return new String(plain, StandardCharsets.UTF_8);
	}

	public synchronized void set(String secret) {
		if (secret == null) {
			pad = null;
			cipher = null;
			return;
		}
		byte[] plain = secret.getBytes(StandardCharsets.UTF_8);
		pad = new byte[plain.length];
		RANDOM.nextBytes(pad);
		cipher = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			cipher[i] = (byte) (plain[i] ^ pad[i]);
		}
	}

	/** True if no secret or the empty string is held. */
	public synchronized boolean isEmpty() {
		return cipher == null || cipher.length == 0;
	}
}
