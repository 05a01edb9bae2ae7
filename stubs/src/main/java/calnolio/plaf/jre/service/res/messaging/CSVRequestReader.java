package calnolio.plaf.jre.service.res.messaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calnolio.api.rest.exceptions.ResourceException;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.CSVRequestReader}: reads the text
 * format of table messages: a line of the column names, a line of their data types (the encoder IDs of the base
 * types), then a line per row; the parts of a line are separated by tabs, the values are URL-encoded encoded values.
 */
public class CSVRequestReader extends ColumnBasedRequestReader {
	private final BufferedReader reader;

	/** Reads the header at once. */
	public CSVRequestReader(Reader reader) throws IOException, ResourceException {
		this.reader = reader instanceof BufferedReader b ? b : new BufferedReader(reader);
		String names = this.reader.readLine();
		if (names == null) {
			setHeader(List.of(), List.of());
			return;
		}
		String types = this.reader.readLine();
		List<String> columnNames = names.isEmpty() ? List.of() : Arrays.asList(names.split("\t", -1));
		List<DataType> columnTypes = new ArrayList<>();
		if (types != null && !types.isEmpty()) {
			for (String id : types.split("\t", -1)) {
				try {
					columnTypes.add(DataUtils.getDataType(Integer.parseInt(id.trim())));
				} catch (RuntimeException e) {
					throw new ResourceException("Unbekannter Datentyp '" + id + "' im Kopf der Nachricht.", e);
				}
			}
		}
		setHeader(columnNames, columnTypes);
	}

	@Override
	protected Data[] readRow() throws IOException, ResourceException {
		String line = reader.readLine();
		while (line != null && line.isEmpty() && !getColumnNames().isEmpty() && getColumnNames().size() > 1) {
			line = reader.readLine();
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split("\t", -1);
		if (parts.length != getColumnNames().size()) {
			throw new ResourceException("Eine Zeile der Nachricht hat " + parts.length + " Werte, erwartet sind " + getColumnNames().size() + ".");
		}
		Data[] row = new Data[parts.length];
		for (int i = 0; i < parts.length; i++) {
			DataType type = getColumnDataTypes().get(i);
			try {
				row[i] = type.decode(URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new ResourceException("Der Wert '" + parts[i] + "' der Spalte '" + getColumnNames().get(i) + "' kann nicht gelesen werden.", e);
			}
		}
		return row;
	}
}
