package calnolio.plaf.jre.service.res.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import calnolio.api.rest.exceptions.ResourceException;

import ln.base_connection.HTTPResponse;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.ColumnBasedRequestReader}: reads a
 * table message of a REST resource row by row: its column names and data types first, then per row the values. The
 * formats are those {@link ResponseResultHandler} writes: the text format ({@code text/csv}, {@code application/rql})
 * and the binary one ({@code application/ln-binary-rql}).
 */
public abstract class ColumnBasedRequestReader {
	private List<String> columnNames = List.of();
	private List<DataType> columnDataTypes = List.of();
	private Data[] row;

	/** A reader for the message body of the content type. */
	public static ColumnBasedRequestReader create(String contentType, InputStream content) throws IOException, ResourceException {
		String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
		int semicolon = type.indexOf(';');
		type = (semicolon < 0 ? type : type.substring(0, semicolon)).trim();
		switch (type) {
		case ResponseResultHandler.BINARY_RQL:
			return new BinaryRequestReader(content);
		case ResponseResultHandler.TEXT_RQL:
		case ResponseResultHandler.CSV:
		case "text/plain":
		case "":
			return new CSVRequestReader(new InputStreamReader(content, StandardCharsets.UTF_8));
		default:
			throw new ResourceException("Die Antwort hat das unbekannte Format '" + contentType + "'.");
		}
	}

	/** A reader for the body of the response, by its content type. */
	public static ColumnBasedRequestReader createFromHTTPResponse(HTTPResponse response) throws IOException, ResourceException {
		if (response instanceof MessageResponse message) {
			return create(message.getContentType(), message.getContentStream());
		}
		throw new ResourceException("Die Antwort enthält keinen lesbaren Inhalt.");
	}

	/** Stand-in helper (no framework counterpart known): a response whose content type and body can be read. */
	public interface MessageResponse {
		String getContentType();

		InputStream getContentStream() throws IOException;
	}

	/** Sets the header, read by the subclass. */
	protected final void setHeader(List<String> names, List<DataType> types) throws ResourceException {
		if (names.size() != types.size()) {
			throw new ResourceException("Der Kopf der Nachricht nennt " + names.size() + " Spalten, aber " + types.size() + " Datentypen.");
		}
		this.columnNames = Collections.unmodifiableList(new ArrayList<>(names));
		this.columnDataTypes = Collections.unmodifiableList(new ArrayList<>(types));
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<DataType> getColumnDataTypes() {
		return columnDataTypes;
	}

	/** Checks that the message has every field that isn't optional. */
	public void checkColumns(DataField[] fields) throws ResourceException {
		List<String> missing = new ArrayList<>();
		for (DataField field : fields) {
			if (!field.isOptional() && !columnNames.contains(field.getName())) {
				missing.add(field.getName());
			}
		}
		if (!missing.isEmpty()) {
			throw new ResourceException("Der Nachricht fehlen die Spalten " + String.join(", ", missing) + " (vorhanden: "
					+ String.join(", ", columnNames) + ").");
		}
	}

	/** Moves to the next row; {@code false} when there is none. */
	public boolean next() throws IOException, ResourceException {
		row = readRow();
		if (row != null && row.length != columnNames.size()) {
			throw new ResourceException("Eine Zeile der Nachricht hat " + row.length + " Werte, erwartet sind " + columnNames.size() + ".");
		}
		return row != null;
	}

	/** The value of the field in the current row (converted to the field's data type); {@code defaultValue} when the message has no such column. */
	public Data getData(DataField field, Data defaultValue) throws ResourceException {
		if (row == null) {
			throw new ResourceException("Es ist keine Zeile gelesen.");
		}
		int index = columnNames.indexOf(field.getName());
		if (index < 0) {
			return defaultValue;
		}
		Data value = row[index];
		if (value == null) {
			return field.getDataType() == null ? defaultValue : field.getDataType().NIL();
		}
		if (field.getDataType() == null || field.getDataType().getBaseDataType().equals(value.getDataType().getBaseDataType())) {
			return value;
		}
		try {
			Data converted = field.getDataType().convert(value);
			if (converted.isNIL() && !value.isNIL()) {
				throw new InvalidDataException(value.encode());
			}
			return converted;
		} catch (RuntimeException e) {
			throw new ResourceException("Der Wert '" + value + "' der Spalte '" + field.getName() + "' passt nicht zum Datentyp.", e);
		}
	}

	/** The values of the next row, one per column; {@code null} at the end of the message. */
	protected abstract Data[] readRow() throws IOException, ResourceException;
}
