package com.calnolio.lisa.io;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.io.RQLUtil}: RQL queries as URL query parameters
 * ({@code columns}, {@code from}, {@code including}, {@code where}) and back.
 */
public class RQLUtil {

	private static final String[] PARTS = { "columns", "from", "including", "where" };

	private RQLUtil() {
	}

	/** The query part of a resource URI: {@code ?columns=..&from=..[&including=..][&where=..]}, the values URL-encoded. */
	public static String encodeColumnsAndRQLStatement(String from, String columns, String including, String where) {
		String[] values = { columns, from, including, where };
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < PARTS.length; i++) {
			if (values[i] != null && !values[i].trim().isEmpty()) {
				query.append(query.length() == 0 ? '?' : '&').append(PARTS[i]).append('=')
						.append(URLEncoder.encode(values[i].trim(), StandardCharsets.UTF_8));
			}
		}
		return query.toString();
	}

	/**
	 * The RQL query given by the properties {@code columns}, {@code from}, {@code including} and {@code where}, preceded by
	 * {@code basePath} and {@code prefix}.
	 */
	public static String getRQLQueryFromURLProperties(String basePath, String prefix, Properties properties) {
		StringBuilder query = new StringBuilder().append(basePath).append(prefix);
		query.append("SELECT ").append(properties.getProperty("columns", "").trim());
		query.append(" FROM ").append(properties.getProperty("from", "").trim());
		String including = properties.getProperty("including", "").trim();
		if (!including.isEmpty()) {
			query.append(" INCLUDING ").append(including);
		}
		String where = properties.getProperty("where", "").trim();
		if (!where.isEmpty()) {
			query.append(" WHERE ").append(where);
		}
		return query.toString();
	}

	/** Whether {@code uri} is a resource path: not empty, no blanks, no empty segment, and a valid URI path. */
	public static boolean validateResourceURI(String uri) {
		if (uri == null || uri.isEmpty() || uri.chars().anyMatch(Character::isWhitespace)) {
			return false;
		}
		String path = uri.startsWith("/") ? uri.substring(1) : uri;
		for (String segment : path.split("/", -1)) {
			if (segment.isEmpty()) {
				return false;
			}
		}
		try {
			return new URI(null, null, uri, null).getPath() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
