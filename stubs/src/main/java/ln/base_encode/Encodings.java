package ln.base_encode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the framework type {@code ln.base_encode.Encodings}: the self-describing string form of values. A value is
 * written as its encoded data type ({@code DataUtils.encodeDataType}, with '\' and ':' escaped by '\'), a ':', and its
 * own encoded form; the XML form is that string with the XML special characters escaped as entities.
 */
public class Encodings {

	private Encodings() {
	}

	/** {@code token} URL-encoded as UTF-8 (form encoding: a space becomes '+'). */
	public static String tokenToURLEncoded(String token) {
		return URLEncoder.encode(token, StandardCharsets.UTF_8);
	}

	static String escapeXml(String s) {
		StringBuilder result = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&apos;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	/** Resolves the five XML entities and numeric character references. */
	static String unescapeXml(String s) {
		StringBuilder result = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end > i) {
				String entity = s.substring(i + 1, end);
				String resolved = resolveEntity(entity);
				if (resolved != null) {
					result.append(resolved);
					i = end + 1;
					continue;
				}
			}
			result.append(c);
			i++;
		}
		return result.toString();
	}

	private static String resolveEntity(String entity) {
		switch (entity) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		default:
			try {
				if (entity.startsWith("#x") || entity.startsWith("#X")) {
					return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
				}
				if (entity.startsWith("#")) {
					return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				}
			} catch (IllegalArgumentException e) {
				return null;
			}
			return null;
		}
	}

	/** The position of the first ':' not escaped by '\', or -1. */
	static int separatorIndex(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\\') {
				i++;
			} else if (s.charAt(i) == ':') {
				return i;
			}
		}
		return -1;
	}

	static String escapeType(String type) {
		return type.replace("\\", "\\\\").replace(":", "\\:");
	}

	static String unescapeType(String type) {
		return type.replaceAll("\\\\(.)", "$1");
	}
}
