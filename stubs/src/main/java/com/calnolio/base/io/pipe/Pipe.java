package com.calnolio.base.io.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Stands in for the framework type {@code com.calnolio.base.io.pipe.Pipe}: a bounded buffer between a writing and a
 * reading thread. Writing blocks while the buffer is full, reading while it is empty; closing the write end ends the
 * stream for the reader, closing the read end makes further writes fail.
 */
public final class Pipe {

	private final byte[] buffer;
	private int start;
	private int count;
	private boolean writeClosed;
	private boolean readClosed;
	private final InputStream in = new ReadEnd();
	private final OutputStream out = new WriteEnd();

	private Pipe(int capacity) {
		buffer = new byte[capacity];
	}

	/** A pipe holding up to {@code capacity} bytes. */
	public static Pipe of(int capacity) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("capacity must be positive: " + capacity);
		}
		return new Pipe(capacity);
	}

	/** The end to read from. */
	public InputStream readTunnel() {
		return in;
	}

	/** The end to write to. */
	public OutputStream writeTunnel() {
		return out;
	}

	private final class ReadEnd extends InputStream {
		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (Pipe.this) {
				if (readClosed) {
					throw new IOException("pipe closed");
				}
				if (len == 0) {
					return 0;
				}
				while (count == 0 && !writeClosed) {
					await();
				}
				if (count == 0) {
					return -1;
				}
				int n = Math.min(len, count);
				for (int i = 0; i < n; i++) {
					b[off + i] = buffer[(start + i) % buffer.length];
				}
				start = (start + n) % buffer.length;
				count -= n;
				Pipe.this.notifyAll();
				return n;
			}
		}

		@Override
		public int available() {
			synchronized (Pipe.this) {
				return count;
			}
		}

		@Override
		public void close() {
			synchronized (Pipe.this) {
				readClosed = true;
				Pipe.this.notifyAll();
			}
		}
	}

	private final class WriteEnd extends OutputStream {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (Pipe.this) {
				while (len > 0) {
					if (writeClosed) {
						throw new IOException("pipe closed for writing");
					}
					if (readClosed) {
						throw new IOException("pipe closed by the reader");
					}
					if (count == buffer.length) {
						await();
						continue;
					}
					int n = Math.min(len, buffer.length - count);
					for (int i = 0; i < n; i++) {
						buffer[(start + count + i) % buffer.length] = b[off + i];
					}
					count += n;
					off += n;
					len -= n;
					Pipe.this.notifyAll();
				}
			}
		}

		@Override
		public void close() {
			synchronized (Pipe.this) {
				writeClosed = true;
				Pipe.this.notifyAll();
			}
		}
	}

	private void await() throws InterruptedIOException {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("interrupted while waiting on the pipe");
		}
	}
}
