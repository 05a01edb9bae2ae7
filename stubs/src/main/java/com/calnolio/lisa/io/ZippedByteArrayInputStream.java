package com.calnolio.lisa.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.io.ZippedByteArrayInputStream}: reads the entries of a zip
 * stream one after the other, as bytes, text (UTF-8) or XML element; entries with one of the given names are skipped.
 */
public class ZippedByteArrayInputStream {

	private final ZipInputStream zip;
	private final List<String> skippedNames;
	private ZipEntry current;

	public ZippedByteArrayInputStream(InputStream in, String[] skippedEntryNames) {
		this.zip = new ZipInputStream(in);
		this.skippedNames = Arrays.asList(skippedEntryNames);
	}

	/** Whether an entry is left to read. */
	public boolean hasMoreEntries() throws IOException {
		return position() != null;
	}

	/** The name of the next entry to read. */
	public String getCurrentEntryName() throws IOException {
		ZipEntry entry = position();
		if (entry == null) {
			throw new IOException("no further zip entry");
		}
		return entry.getName();
	}

	/** The content of the next entry. */
	public byte[] getNextEntryAsByteArray() throws IOException {
		if (position() == null) {
			throw new IOException("no further zip entry");
		}
		byte[] content = zip.readAllBytes();
		current = null;
		return content;
	}

	public String getNextEntryAsString() throws IOException {
		return new String(getNextEntryAsByteArray(), StandardCharsets.UTF_8);
	}

	public LNElement getNextEntryAsElement() throws IOException {
		return XMLUtil.transformByteArrayToXMLElement(getNextEntryAsByteArray());
	}

	private ZipEntry position() throws IOException {
		while (current == null) {
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				return null;
			}
			if (!skippedNames.contains(entry.getName())) {
				current = entry;
			}
		}
		return current;
	}
}
