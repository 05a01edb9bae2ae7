package com.calnolio.lisa.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** Stands in for the framework type {@code com.calnolio.lisa.io.IOUtil}. */
public class IOUtil {

	private IOUtil() {
	}

	/** The UTF-8 bytes of {@code s}. */
	public static byte[] stringToByteArray(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The element as an XML document (UTF-8). */
	public static byte[] elementToByteArray(LNElement element) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLUtil.flushDocument(element, bytes, true);
		return bytes.toByteArray();
	}
}
