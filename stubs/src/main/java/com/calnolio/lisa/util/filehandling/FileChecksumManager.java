package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.FileChecksumManager}: checksums of files (SHA-256, hex). */
public final class FileChecksumManager {

	private static final FileChecksumManager INSTANCE = new FileChecksumManager();

	private FileChecksumManager() {
	}

	public static FileChecksumManager getInstance() {
		return INSTANCE;
	}

	/** The SHA-256 digest of the file's content in lower-case hex. */
	public String calculateChecksum(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) >= 0;) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
