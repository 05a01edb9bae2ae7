package ln.base_encode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stands in for the framework type {@code ln.base_encode.CharEncoding}: character encodings of streams. */
public enum CharEncoding {
	UTF_8(StandardCharsets.UTF_8);

	private final Charset charset;

	CharEncoding(Charset charset) {
		this.charset = charset;
	}

	/** The JDK charset. */
	public Charset getCharset() {
		return charset;
	}
}
