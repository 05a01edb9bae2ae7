package ln.base_util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the framework type {@code ln.base_util.HessianCompression}: the compact binary form of numbers and
 * strings in IDE files. An int takes 4 bytes (big-endian); a string is its UTF-8 length as an int, then the bytes
 * (length -1 for null).
 */
public class HessianCompression {

	private HessianCompression() {
	}

	public static void writeInt(OutputStream out, int value) throws IOException {
		new DataOutputStream(out).writeInt(value);
	}

	/** The next int; an EOFException if the stream ends first. */
	public static int readNextInt(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}

	public static void writeString(OutputStream out, String value) throws IOException {
		if (value == null) {
			writeInt(out, -1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeInt(out, bytes.length);
		out.write(bytes);
	}

	/** The next string; an EOFException if the stream ends first. */
	public static String readString(InputStream in) throws IOException {
		int length = readNextInt(in);
		if (length < 0) {
			return null;
		}
		byte[] bytes = in.readNBytes(length);
		if (bytes.length < length) {
			throw new EOFException("string of " + length + " bytes cut off after " + bytes.length);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
