package ln.base_data.exception;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.exception.LNIOException}: an {@link IOException} whose message is
 * a value to show.
 */
public class LNIOException extends IOException {

	private static final long serialVersionUID = 1L;

	private final Data messageData;

	public LNIOException(Data messageData) {
		this(messageData, null);
	}

	public LNIOException(Data messageData, Throwable cause) {
		super(DisplayDataFormatContextManager.toDisplayString(messageData), cause);
		this.messageData = messageData == null ? Text.NIL : messageData;
	}

	/** The message as a value (NIL if there is none). */
	public Data getMessageData() {
		return messageData;
	}
}
