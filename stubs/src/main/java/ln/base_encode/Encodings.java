package ln.base_encode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_util.HessianCompression;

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

	/** The self-describing string form of {@code data}; null for null. */
	static String encodeObject(Data<?> data) {
		if (data == null) {
			return null;
		}
		return escapeType(DataUtils.encodeDataType(data.getDataType())) + ":" + data.encode();
	}

	/** The XML form of {@code data} (see the class comment); null for null. */
	public static String encodeToXML(Data<?> data) {
		return data == null ? null : escapeXml(encodeObject(data));
	}

	/** The value that {@link #encodeToXML} gave {@code xml}; null for null or the empty string. */
	@SuppressWarnings("unchecked")
	public static <T extends Data<?>> T decodeFromXML(String xml) {
		return xml == null ? null : (T) decodeObject(unescapeXml(xml), Data.class);
	}

	/** As {@link #decodeFromXML}, the value being of class {@code type}; a DecodingException otherwise. */
	public static <T> T tryDecodeFromXML(String xml, Class<T> type) {
		return xml == null ? null : decodeObject(unescapeXml(xml), type);
	}

	/**
	 * The value that {@link #encodeObject} gave {@code encoded}, which must be of class {@code type}; null for null or the
	 * empty string. A DecodingException if it can't be read.
	 */
	public static <T> T decodeObject(String encoded, Class<T> type) {
		if (encoded == null || encoded.isEmpty()) {
			return null;
		}
		int separator = separatorIndex(encoded);
		if (separator < 0) {
			throw new DecodingException("no data type in '" + encoded + "'");
		}
		Object value;
		try {
			DataType<?> dataType = DataUtils.decodeDataType(unescapeType(encoded.substring(0, separator)));
			value = dataType.decode(encoded.substring(separator + 1));
		} catch (DecodingException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new DecodingException("can't decode '" + encoded + "'", e);
		}
		if (!type.isInstance(value)) {
			throw new DecodingException("'" + encoded + "' is no " + type.getSimpleName());
		}
		return type.cast(value);
	}

	/** Reads a value written by {@code Data.streamObject}: the encoded data type and the encoded value. */
	public static Object decodeObject(InputStream in) throws IOException {
		String dataType = HessianCompression.readString(in);
		String value = HessianCompression.readString(in);
		try {
			return DataUtils.decodeDataType(dataType).decode(value == null ? "" : value);
		} catch (RuntimeException e) {
			throw new DecodingException("can't decode a " + dataType + " from '" + value + "'", e);
		}
	}
}
