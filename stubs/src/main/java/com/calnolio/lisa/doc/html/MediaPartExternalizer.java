package com.calnolio.lisa.doc.html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.MediaPartExternalizer}.
 * <p>
 * Turns documents (and their parts) into bytes and back, by Java serialization.
 */
public final class MediaPartExternalizer {

	private MediaPartExternalizer() {
	}

	/** @return the bytes of {@code part} */
	public static byte[] toByteArray(Serializable part) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(part);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** @return the part written by {@link #toByteArray(Serializable)} */
	public static Serializable toMediaPart(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (Serializable) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("not a stored document part", e);
		}
	}
}
