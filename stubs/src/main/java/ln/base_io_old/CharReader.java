package ln.base_io_old;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import ln.base_encode.CharEncoding;

/** Stands in for the framework type {@code ln.base_io_old.CharReader}: a character reader over a byte stream with LF line ends. */
public class CharReader extends Reader {

	private final Reader in;
	private int pending = -1;

	private CharReader(Reader in) {
		this.in = in;
	}

	/** Reads {@code in} in {@code encoding}, turning every line end (CR LF, CR) into LF. */
	public static CharReader createLFReader(InputStream in, CharEncoding encoding) {
		return new CharReader(new InputStreamReader(in, encoding.getCharset()));
	}

	@Override
	public int read() throws IOException {
		int c;
		if (pending >= 0) {
			c = pending;
			pending = -1;
		} else {
			c = in.read();
		}
		if (c == '\r') {
			int next = in.read();
			if (next != '\n') {
				pending = next;
			}
			return '\n';
		}
		return c;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		int count = 0;
		while (count < length) {
			if (count > 0 && pending < 0 && !in.ready()) {
				break;
			}
			int c = read();
			if (c < 0) {
				return count == 0 ? -1 : count;
			}
			buffer[offset + count++] = (char) c;
		}
		return count;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
