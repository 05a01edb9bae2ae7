package ln.base_io_old;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.LongConsumer;

/** Stands in for the framework type {@code ln.base_io_old.IOService}: copying and loading streams. */
public class IOService {

	private static final IOService INSTANCE = new IOService();

	private IOService() {
	}

	public static IOService get() {
		return INSTANCE;
	}

	/**
	 * Copies {@code in} to {@code out} up to the end of {@code in}, then closes the streams as asked. {@code progress}, if
	 * given, receives the number of bytes copied so far.
	 */
	public void copyStreams(InputStream in, OutputStream out, boolean closeIn, boolean closeOut, LongConsumer progress)
			throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long total = 0;
			for (int n; (n = in.read(buffer)) >= 0;) {
				out.write(buffer, 0, n);
				total += n;
				if (progress != null) {
					progress.accept(total);
				}
			}
			out.flush();
		} finally {
			try {
				if (closeIn) {
					in.close();
				}
			} finally {
				if (closeOut) {
					out.close();
				}
			}
		}
	}

	/** Copies {@code in} to {@code out} and closes both. */
	public void copyAndCloseStreams(InputStream in, OutputStream out) throws IOException {
		copyStreams(in, out, true, true, null);
	}

	/** All bytes of {@code in}, which is closed afterwards. */
	public byte[] loadAndClose(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copyStreams(in, bytes, true, false, null);
		return bytes.toByteArray();
	}

	/** Writes {@code bytes} to {@code out} and closes it. */
	public void saveAndClose(byte[] bytes, OutputStream out) throws IOException {
		try (OutputStream o = out) {
			o.write(bytes);
		}
	}
}
