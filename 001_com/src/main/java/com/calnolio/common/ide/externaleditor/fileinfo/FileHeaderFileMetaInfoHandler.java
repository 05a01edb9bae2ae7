/*
 * Stores a synchronised file's meta info as its first line: the prefix "//@IDE ", then
 * space-separated key=value pairs with the uuid first. writeFile builds this header and overwrites
 * the file with the header, a line break and the content in UTF-8. readFileMetaInfo parses the
 * first line back, while readSourceCode and removeMetaInfo drop the first line whenever the prefix
 * is present. Every read goes through readContent, which returns null for anything that is not a
 * readable file.
 */
package com.calnolio.common.ide.externaleditor.fileinfo;

import com.calnolio.common.ide.IDEContext;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the meta info of a synchronised file in a comment line at the top of the file, e.g.
 * {@code //@IDE uuid=... TYPE=RESOURCE}; the rest of the file is the source code.
 */
public class FileHeaderFileMetaInfoHandler implements FileMetaInfoHandler {

	private static final String HEADER_PREFIX = "//@IDE ";
	private static final String UUID_KEY = "uuid";

	@Override
	public boolean writeFile(IDEContext context, File file, FileMetaInfo metaInfo, String fileContent) {
		StringBuilder header = new StringBuilder(HEADER_PREFIX).append(UUID_KEY).append('=').append(metaInfo.getUUID().encode());
		for (Map.Entry<String, String> property : metaInfo.getProperties().entrySet()) {
			// URL encoding turns a space into '+' and '=' into %3D, so a key or value such as "a
			// b" becomes "a+b" and cannot break the split on spaces and the first '=' when the
			// header is read back; a null value is written as empty.
			header.append(' ').append(encode(property.getKey())).append('=').append(encode(property.getValue()));
		}
		try {
			Files.write(file.toPath(), (header + "\n" + fileContent).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Logger.fatal(e);
			return false;
		}
	}

	@Nullable
	@Override
	public FileMetaInfo readFileMetaInfo(IDEContext context, File file) {
		String header = readHeader(file);
		if (header == null) {
			return null;
		}
		UUID uuid = null;
		Map<String, String> properties = new HashMap<>();
		// The header is split on runs of spaces after the prefix, and parts without '=' are
		// skipped.
		for (String part : header.substring(HEADER_PREFIX.length()).trim().split(" +")) {
			int separator = part.indexOf('=');
			if (separator < 0) {
				continue;
			}
			String key = decode(part.substring(0, separator));
			String value = decode(part.substring(separator + 1));
			if (UUID_KEY.equals(key)) {
				try {
					// An unparseable uuid makes the whole header count as missing, not just that
					// entry.
					uuid = UUID.fromString(value);
				} catch (RuntimeException e) {
					// a damaged header makes the file one without meta info
					return null;
				}
			} else {
				// If a key appears twice, the later value replaces the earlier one.
				properties.put(key, value);
			}
		}
		// A header that carries properties but no uuid still counts as having no meta info.
		return uuid == null ? null : new FileMetaInfo(uuid, properties);
	}

	@Override
	public String readSourceCode(IDEContext context, File file) {
		String content = readContent(file);
		if (content == null) {
			return null;
		}
		// For "//@IDE uuid=x\nabc" this returns "abc"; content without the prefix is returned
		// unchanged, and a file that holds only the header yields "".
		return content.startsWith(HEADER_PREFIX) ? content.substring(lineEnd(content)) : content;
	}

	@Override
	public void removeMetaInfo(File file) {
		String content = readContent(file);
		// The file is rewritten only when a header is present; otherwise it is left untouched, and
		// write errors are only logged.
		if (content != null && content.startsWith(HEADER_PREFIX)) {
			try {
				Files.write(file.toPath(), content.substring(lineEnd(content)).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				Logger.fatal(e);
			}
		}
	}

	@Nullable
	private static String readHeader(File file) {
		String content = readContent(file);
		if (content == null || !content.startsWith(HEADER_PREFIX)) {
			return null;
		}
		int end = content.indexOf('\n');
		// trim also removes a '\r' left before the '\n', so Windows line ends do not end up in the
		// last value.
		return (end < 0 ? content : content.substring(0, end)).trim();
	}

	/**
	 * @return the index after the first line break, the length for a single line
	 */
	private static int lineEnd(String content) {
		int end = content.indexOf('\n');
		// For "ab\ncd" this gives 3, and for "ab" it gives 2.
		return end < 0 ? content.length() : end + 1;
	}

	@Nullable
	private static String readContent(File file) {
		// A missing path or a directory yields null instead of an exception, which the callers
		// treat as having no content.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.fatal(e);
			return null;
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
