package com.calnolio.lisa.applicationframe.navigation;

import java.net.MalformedURLException;
import java.util.Locale;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.InternalURL}.
 * <p>
 * A link to an object inside the application: {@code calnolio://<objectID>[/<path>]}. Also filters user-given
 * references so that only allowed protocols are opened.
 */
public final class InternalURL {

	/** The protocol of internal links. */
	public static final String PROTOCOL = "calnolio";

	/** The protocols a reference may use: web, mail, files and internal links. */
	public static final String[] ALL_PROTOCOLS = { "http", "https", "ftp", "mailto", "file", PROTOCOL };

	private final long objectID;
	private final String path;

	private InternalURL(long objectID, String path) {
		this.objectID = objectID;
		this.path = path;
	}

	/** @return whether {@code reference} is an internal link */
	public static boolean startsWithCalnoLioProtocol(String reference) {
		return reference != null && reference.trim().toLowerCase(Locale.ROOT).startsWith(PROTOCOL + ":");
	}

	/**
	 * @param reference an internal link
	 * @param strict whether anything after the object id other than a path makes the link malformed
	 * @return the parsed link
	 * @throws MalformedURLException when {@code reference} is no internal link or has no numeric object id
	 */
	public static InternalURL tryParseInternalReference(String reference, boolean strict) throws MalformedURLException {
		if (!startsWithCalnoLioProtocol(reference)) {
			throw new MalformedURLException("not an internal link: " + reference);
		}
		String rest = reference.trim().substring(PROTOCOL.length() + 1);
		while (rest.startsWith("/")) {
			rest = rest.substring(1);
		}
		int end = 0;
		while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
			end++;
		}
		if (end == 0) {
			throw new MalformedURLException("no object id in " + reference);
		}
		String tail = rest.substring(end);
		if (strict && !tail.isEmpty() && !tail.startsWith("/")) {
			throw new MalformedURLException("unexpected '" + tail + "' in " + reference);
		}
		try {
			return new InternalURL(Long.parseLong(rest.substring(0, end)), tail.startsWith("/") ? tail.substring(1) : tail);
		} catch (NumberFormatException e) {
			throw new MalformedURLException("object id too large in " + reference);
		}
	}

	/**
	 * @return {@code reference} when its protocol is one of {@code allowedProtocols}; a reference without protocol (e.g.
	 *         {@code www.example.com}) as {@code http} link; otherwise the empty string, which no URL accepts
	 */
	public static String filterReference(String reference, String[] allowedProtocols) {
		String trimmed = reference == null ? "" : reference.trim();
		int colon = trimmed.indexOf(':');
		String scheme = colon > 0 ? trimmed.substring(0, colon) : null;
		if (scheme == null || !scheme.matches("[A-Za-z][A-Za-z0-9+.-]*")) {
			return trimmed.isEmpty() ? "" : "http://" + trimmed;
		}
		for (String allowed : allowedProtocols) {
			if (allowed.equalsIgnoreCase(scheme)) {
				return trimmed;
			}
		}
		return "";
	}

	public long getObjectID() {
		return objectID;
	}

	/** @return the path after the object id, possibly empty */
	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return PROTOCOL + "://" + objectID + (path.isEmpty() ? "" : "/" + path);
	}
}
