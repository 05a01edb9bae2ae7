package com.calnolio.lisa.util;

import java.io.BufferedInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.EncryptionUtil}.
 * <p>
 * Encrypts stored project and program files with AES (CTR mode, a random IV per file). A stream starts with the
 * marker {@code LNE1} and the IV. The key is derived from a passphrase fixed in the application, so this keeps the
 * files from being read casually, not from a determined reader.
 */
public final class EncryptionUtil {
	private static final byte[] MAGIC = "LNE1".getBytes(StandardCharsets.US_ASCII);
	private static final int IV_LENGTH = 16;
	private static final String TRANSFORMATION = "AES/CTR/NoPadding";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static volatile SecretKeySpec key;

	private EncryptionUtil() {
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		if (key == null) {
			PBEKeySpec spec = new PBEKeySpec("project-file-store".toCharArray(),
					"ln.stored.files".getBytes(StandardCharsets.US_ASCII), 10000, 128);
			key = new SecretKeySpec(
					SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
		}
		return key;
	}

	/**
	 * @return a stream that encrypts what is written to it into the target; closing it closes the target. The marker and
	 *         the IV go to the target with the first write, flush or close through the stream, so a caller may still write
	 *         its own bytes straight to the target before that.
	 */
	public static OutputStream encrypt(OutputStream target) throws IOException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			OutputStream headed = new FilterOutputStream(target) {
				private boolean headerWritten;

				private void writeHeader() throws IOException {
					if (!headerWritten) {
						headerWritten = true;
						out.write(MAGIC);
						out.write(iv);
					}
				}

				@Override
				public void write(int b) throws IOException {
					writeHeader();
					out.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					writeHeader();
					out.write(b, off, len);
				}

				@Override
				public void flush() throws IOException {
					writeHeader();
					out.flush();
				}
			};
			return new CipherOutputStream(headed, cipher);
		}
		catch (GeneralSecurityException e) {
			throw new IOException("Die Verschlüsselung ist nicht verfügbar", e);
		}
	}

	/**
	 * @return a stream that reads the decrypted content of a stream written by {@link #encrypt(OutputStream)}; a
	 *         stream without the marker is read as it is
	 */
	public static InputStream decryptedStream(InputStream source) throws IOException {
		BufferedInputStream in = new BufferedInputStream(source);
		in.mark(MAGIC.length);
		byte[] magic = in.readNBytes(MAGIC.length);
		if (!Arrays.equals(magic, MAGIC)) {
			in.reset();
			return in;
		}
		byte[] iv = in.readNBytes(IV_LENGTH);
		if (iv.length != IV_LENGTH) {
			throw new IOException("Der verschlüsselte Inhalt ist unvollständig");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
			return new CipherInputStream(in, cipher);
		}
		catch (GeneralSecurityException e) {
			throw new IOException("Die Entschlüsselung ist nicht verfügbar", e);
		}
	}
}
