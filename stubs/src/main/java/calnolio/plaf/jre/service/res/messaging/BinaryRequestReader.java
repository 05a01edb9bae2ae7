package calnolio.plaf.jre.service.res.messaging;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import calnolio.api.rest.exceptions.ResourceException;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;

/**
 * Stand-in helper (no framework counterpart known): reads the binary format of table messages
 * ({@code application/ln-binary-rql}): the column count, per column its name and the encoder ID of its base type,
 * then per row a marker byte 1 and its values as {@link DataUtils#writeData} writes them, up to the end of the stream.
 */
final class BinaryRequestReader extends ColumnBasedRequestReader {
	private final DataInputStream in;

	BinaryRequestReader(InputStream content) throws IOException, ResourceException {
		this.in = new DataInputStream(new BufferedInputStream(content));
		int count = in.readInt();
		if (count < 0) {
			throw new ResourceException("Ungültige Spaltenzahl " + count + " im Kopf der Nachricht.");
		}
		List<String> names = new ArrayList<>(count);
		List<DataType> types = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			names.add(DataUtils.readString(in));
			int id = in.readInt();
			try {
				types.add(DataUtils.getDataType(id));
			} catch (RuntimeException e) {
				throw new ResourceException("Unbekannter Datentyp " + id + " im Kopf der Nachricht.", e);
			}
		}
		setHeader(names, types);
	}

	@Override
	protected Data[] readRow() throws IOException, ResourceException {
		int marker = in.read();
		if (marker < 0) {
			return null;
		}
		if (marker != 1) {
			throw new ResourceException("Ungültiger Zeilenanfang " + marker + " in der Nachricht.");
		}
		Data[] row = new Data[getColumnNames().size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = DataUtils.readData(in);
		}
		return row;
	}
}
