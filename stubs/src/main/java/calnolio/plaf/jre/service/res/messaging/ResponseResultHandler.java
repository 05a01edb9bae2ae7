package calnolio.plaf.jre.service.res.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_encode.Encodings;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.ResponseResultHandler}: writes table
 * messages in a content type, as {@link ColumnBasedRequestReader} reads them: first the header (column names and data
 * types), then one row per call of {@link #writeDataList}.
 */
public abstract class ResponseResultHandler {
	/** The binary format. */
	public static final String BINARY_RQL = "application/ln-binary-rql";
	/** The text format, as RQL messages. */
	public static final String TEXT_RQL = "application/rql";
	/** The text format, as CSV. */
	public static final String CSV = "text/csv";

	/** The handler of the content type. */
	public static ResponseResultHandler createFromContentType(String contentType) {
		String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
		int semicolon = type.indexOf(';');
		type = (semicolon < 0 ? type : type.substring(0, semicolon)).trim();
		return switch (type) {
		case BINARY_RQL -> new Binary();
		case TEXT_RQL, CSV, "text/plain" -> new Text();
		default -> throw new IllegalArgumentException("Unbekanntes Nachrichtenformat: " + contentType);
		};
	}

	/** Writes the header: the column names and their data types (their base types are written). */
	public abstract void writeHeaderContent(List<String> columnNames, List<? extends DataType> columnTypes, OutputStream out) throws IOException;

	/** Writes one row: its values in column order. */
	public abstract void writeDataList(Stream<? extends Data> values, OutputStream out) throws IOException;

	private static final class Text extends ResponseResultHandler {
		@Override
		public void writeHeaderContent(List<String> columnNames, List<? extends DataType> columnTypes, OutputStream out) throws IOException {
			StringBuilder b = new StringBuilder(String.join("\t", columnNames)).append('\n');
			for (int i = 0; i < columnTypes.size(); i++) {
				b.append(i > 0 ? "\t" : "").append(columnTypes.get(i).getBaseDataType().getEncoderID());
			}
			out.write(b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void writeDataList(Stream<? extends Data> values, OutputStream out) throws IOException {
			StringBuilder b = new StringBuilder();
			Iterator<? extends Data> it = values.iterator();
			for (boolean first = true; it.hasNext(); first = false) {
				Data value = it.next();
				b.append(first ? "" : "\t").append(Encodings.tokenToURLEncoded(value == null ? "" : value.encode()));
			}
			out.write(b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class Binary extends ResponseResultHandler {
		@Override
		public void writeHeaderContent(List<String> columnNames, List<? extends DataType> columnTypes, OutputStream out) throws IOException {
			java.io.DataOutputStream data = new java.io.DataOutputStream(out);
			data.writeInt(columnNames.size());
			for (int i = 0; i < columnNames.size(); i++) {
				DataUtils.writeString(data, columnNames.get(i));
				data.writeInt(columnTypes.get(i).getBaseDataType().getEncoderID());
			}
			data.flush();
		}

		@Override
		public void writeDataList(Stream<? extends Data> values, OutputStream out) throws IOException {
			out.write(1);
			Iterator<? extends Data> it = values.iterator();
			while (it.hasNext()) {
				DataUtils.writeData(out, it.next());
			}
			out.flush();
		}
	}
}
