package ln.base_data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;

/**
 * Stands in for the framework type {@code ln.base_data.DataUtils}: finds data types by id and name, writes and reads
 * data types and typed values as strings, and creates new UUIDs.
 */
public final class DataUtils {

	/**
	 * The value classes whose types can be read back by id or name. A type registers itself when its class is
	 * initialized, so they are loaded before a lookup. Classes that are not present are skipped.
	 */
	private static final String[] KNOWN_TYPES = { "ln.base_data.other.Bool", "ln.base_data.other.UUID",
			"ln.base_data.other.Binary", "ln.base_data.other.Symbol", "ln.base_data.other.RowFormat",
			"ln.base_data.other.Unknown", "ln.base_data.other.AnyData", "ln.base_data.other.Image",
			"ln.base_data.other.FileBinary", "ln.base_data.other.Skin", "ln.base_data.other.DataTypeAsData",
			"ln.base_data.other.GenericDetailOutline", "ln.base_data.other.UserDefinedDataType",
			"ln.base_data.other.LanguageCode", "ln.base_data.other.CountryCode", "ln.base_data.text.Text",
			"ln.base_data.text.VarChar", "ln.base_data.text.Name", "ln.base_data.text.Identifier",
			"ln.base_data.text.TextBlock", "ln.base_data.text.Password", "ln.base_data.text.EMailAddress",
			"ln.base_data.text.URIScheme", "ln.base_data.text.URIHost", "ln.base_data.text.URIPathSegment",
			"ln.base_data.text.ID", "ln.base_data.text.IdentifierPath", "ln.base_data.i18n.UIText",
			"ln.base_data.i18n.UIName", "ln.base_data.i18n.UITextBlock", "ln.base_data.i18n.AnyName",
			"ln.base_data.i18n.NameAndAttributes", "ln.base_data.locale.LanguageTag", "ln.base_data.identifier.OID",
			"ln.base_data.num.Int8", "ln.base_data.num.Int16", "ln.base_data.num.Int32", "ln.base_data.num.Int64",
			"ln.base_data.num.Float32", "ln.base_data.num.Float64", "ln.base_data.num.Decimal0",
			"ln.base_data.num.Decimal1", "ln.base_data.num.Decimal2", "ln.base_data.num.Decimal3",
			"ln.base_data.num.Decimal4", "ln.base_data.num.Decimal5", "ln.base_data.num.Decimal6",
			"ln.base_data.num.Decimal7", "ln.base_data.num.Decimal8", "ln.base_data.num.Decimal9",
			"ln.base_data.num.Decimal10", "ln.base_data.num.Decimal11", "ln.base_data.num.Decimal12",
			"ln.base_data.num.Decimal13", "ln.base_data.num.Decimal14", "ln.base_data.num.Decimal15",
			"ln.base_data.num.Decimal16", "ln.base_data.num.Decimal17", "ln.base_data.num.Decimal18",
			"ln.base_data.num.MonetaryItem", "ln.base_data.num.CurrencyConversionRate", "ln.base_data.num.URIPort",
			"ln.base_data.time.point.Date", "ln.base_data.time.point.DateTime", "ln.base_data.time.point.TimeOfDay",
			"ln.base_data.time.point.UTC", "ln.base_data.time.point.UTC_MS", "ln.base_data.time.point.MonthOfYear", "ln.base_data.time.point.Month",
			"ln.base_data.time.period.Time", "ln.base_data.time.period.Days",
			"ln.base_data.time.interval.MonthInterval", "ln.base_data.time.interval.UTC_Interval",
			"ln.base_data.time.interval.DateInterval", "ln.base_data.time.financial.PostingPeriod",
			"ln.base_data.uri.URI", "ln.base_data.uri.FileURI", "ln.base_data.uri.DirectoryURI",
			"ln.base_data.uri.HTTPURI", "ln.base_data.uri.URIPath", "ln.base_data.collection.ReadableDataList",
			"ln.base_data.collection.ReadableDataMap", "ln.base_data.collection.ReadableDataSet",
			"ln.base_data.collection.ReadableRow", "ln.base_data.collection.ReadableTable",
			// connection configurations (package ln.base_data.connection)
			"ln.base_data.connection.JDBCConnectionConfig", "ln.base_data.connection.CalnoLioConnectionConfig",
			"ln.base_data.connection.OLAPConnectionConfig", "ln.base_data.connection.MDXConnectionConfig",
			"ln.base_data.connection.MSAnalysisServicesConnectionConfig",
			"ln.base_data.connection.FileSystemConnectionConfig", "ln.base_data.connection.SMTPConnectionConfig",
			"ln.base_data.connection.HTTPConnectionConfig", "ln.base_data.connection.ExcelConnectionConfig" };

	private static volatile boolean loaded;

	private DataUtils() {
	}

	private static void loadKnownTypes() {
		if (loaded) {
			return;
		}
		for (String name : KNOWN_TYPES) {
			try {
				Class.forName(name, true, DataUtils.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				// not present: its type can't be read back
			}
		}
		loaded = true;
	}

	/** A new random UUID. */
	public static UUID createUUID() {
		return UUID.valueOf(java.util.UUID.randomUUID());
	}

	/**
	 * The data type with the given id ({@link DataType#getEncoderID()}).
	 *
	 * @throws InvalidDataException if there is no such type
	 */
	public static DataType getDataType(int id) {
		loadKnownTypes();
		DataType type = AbstractDataType.BY_ID.get(id);
		if (type == null) {
			throw new InvalidDataException("Unbekannter Datentyp: " + id);
		}
		return type;
	}

	/** The data type with the given name, or {@code null}. */
	static AbstractDataType<?> getDataType(String name) {
		loadKnownTypes();
		return AbstractDataType.BY_NAME.get(name);
	}

	/**
	 * The string form of a data type, read back by {@link #decodeDataType(String)}: the type name, and for a
	 * user-defined type its base and constraints.
	 */
	public static String encodeDataType(DataType dataType) {
		if (dataType instanceof AbstractDataType) {
			return ((AbstractDataType<?>) dataType).getName();
		}
		return dataType.toString();
	}

	/**
	 * Reads a data type written by {@link #encodeDataType(DataType)}.
	 *
	 * @throws InvalidDataException if the string names no known type
	 */
	public static DataType decodeDataType(String encoded) {
		if (encoded != null && encoded.startsWith(ln.base_data.other.UserDefinedDataType.ENCODING_PREFIX)) {
			return ln.base_data.other.UserDefinedDataType.TYPE.decode(encoded);
		}
		AbstractDataType<?> type = encoded == null ? null : getDataType(encoded);
		if (type == null) {
			throw new InvalidDataException("Unbekannter Datentyp: '" + encoded + "'");
		}
		return type;
	}

	/**
	 * A value with its type, as one string: {@code <type>:<encoded value>}, the type written by
	 * {@link #encodeDataType(DataType)} with '\' and ':' escaped by '\' (the form of {@code Encodings.encodeObject});
	 * {@code null} gives the empty string.
	 */
	public static String encodeData(Data data) {
		if (data == null) {
			return "";
		}
		return encodeDataType(data.getDataType()).replace("\\", "\\\\").replace(":", "\\:") + ":" + data.encode();
	}

	/** Reads a value written by {@link #encodeData(Data)}; the empty string gives {@code null}. */
	public static Data decodeData(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return null;
		}
		int colon = -1;
		for (int i = 0; i < encoded.length(); i++) {
			if (encoded.charAt(i) == '\\') {
				i++;
			} else if (encoded.charAt(i) == ':') {
				colon = i;
				break;
			}
		}
		if (colon < 0) {
			throw new InvalidDataException("Ungültiger Wert: '" + encoded + "'");
		}
		String type = encoded.substring(0, colon).replaceAll("\\\\(.)", "$1");
		return decodeDataType(type).decode(encoded.substring(colon + 1));
	}

	/** Joins strings so that {@link #splitEncoded(String)} gets them back: each as {@code <length>;<string>}. */
	public static String joinEncoded(Iterable<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part.length()).append(';').append(part);
		}
		return sb.toString();
	}

	/** The strings joined by {@link #joinEncoded(Iterable)}. */
	public static List<String> splitEncoded(String joined) {
		List<String> parts = new ArrayList<>();
		int i = 0;
		try {
			while (i < joined.length()) {
				int semi = joined.indexOf(';', i);
				int len = Integer.parseInt(joined.substring(i, semi));
				parts.add(joined.substring(semi + 1, semi + 1 + len));
				i = semi + 1 + len;
			}
		} catch (RuntimeException e) {
			throw new InvalidDataException("Ungültige Liste: '" + joined + "'", e);
		}
		return parts;
	}

	/**
	 * Writes a string as its UTF-8 length (4 bytes, big-endian) and bytes; read back by {@link #readString} (the
	 * format of {@code ln.base_util.HessianCompression.writeString}).
	 */
	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(bytes.length);
		data.write(bytes);
		data.flush();
	}

	/** Reads a string written by {@link #writeString}. */
	public static String readString(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int length = data.readInt();
		if (length < 0) {
			throw new EOFException("Ungültige Länge " + length);
		}
		byte[] bytes = new byte[length];
		data.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Writes a value with its type ({@link Data#streamObject(OutputStream)}): the written data type
	 * ({@link #encodeDataType(DataType)}), then the encoded value, each by {@link #writeString}.
	 */
	public static void writeData(OutputStream out, Data data) throws IOException {
		writeString(out, encodeDataType(data.getDataType()));
		writeString(out, data.encode());
	}

	/** Reads a value written by {@link Data#streamObject(OutputStream)}. */
	public static Data readData(InputStream in) throws IOException {
		DataType type = decodeDataType(readString(in));
		return type.decode(readString(in));
	}
}
